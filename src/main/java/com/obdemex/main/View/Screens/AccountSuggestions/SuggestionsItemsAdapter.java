/*
 * Binds suggested items to list rows. The base adapter inflates the single row layout and asks for
 * a holder of the row's views, then calls the binding method with each position. Binding fills the
 * title, an optional friend count and the image, then passes the item and the image metadata to
 * the row's action view.
 */
package com.obdemex.main.View.Screens.AccountSuggestions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.ObdemexItView;

public class SuggestionsItemsAdapter extends BaseArrayAdapter<RecommendationsSuggestions.SuggestedItem, SuggestionsItemsAdapter.viewHolder> {
	Context ctx;
	BaseFragment.ImageLoaderInterface mImageLoader;

	/**
	 * The context must implement the image-loader interface, because it is cast here; any other
	 * context throws ClassCastException.
	 */
	public SuggestionsItemsAdapter(Context context) {
		super(context);
		mImageLoader = (BaseFragment.ImageLoaderInterface) context;
		ctx = context;
	}

	@Override
	protected void setDataToView(viewHolder holder, int position, RecommendationsSuggestions.SuggestedItem data) {
		RecommendationsSuggestions.SuggestedItem suggestion = getItem(position);
		holder.recommendationTitle.setText(suggestion.Title);
		// A null, zero or negative count hides the label; a count of 3 shows the localized string
		// formatted with "3".
		if (suggestion.FriendUsed != null && suggestion.FriendUsed.intValue() > 0) {
			holder.recommendationCount.setText(ctx.getString(R.string.reco_suggestions_by_count_of_friends, String.valueOf(suggestion.FriendUsed)));
			holder.recommendationCount.setVisibility(View.VISIBLE);
		} else {
			holder.recommendationCount.setVisibility(View.GONE);
		}

		if (suggestion.Image != null) {
			holder.recommendationImage.setTag("");
			mImageLoader.load(suggestion.Image, holder.recommendationImage);
			Loger.d("LOAD","load image : "+suggestion.Title);

		} else {
			holder.recommendationImage.setImageDrawable(null);
		}
		// The metadata's URL is set even when the image is null, and the metadata replaces the tag
		// set above, so the action view always gets the current item's image URL.
		ImageMetaData imageData = holder.recommendationImage.getImageMetaData();
		imageData.urlToShow = suggestion.Image;
		holder.recommendationImage.setTag(imageData);

		holder.suggestionObdemexIt.init(null, null, suggestion, imageData, suggestion);
	}

	@Override
	protected viewHolder createViewHolder(View viewToExtract) {
		viewHolder holder = new viewHolder();
		holder.recommendationTitle = (TextView) viewToExtract.findViewById(R.id.suggestionTitle);
		holder.recommendationImage = (ExtendedImageView) viewToExtract.findViewById(R.id.suggestionPicture);
		holder.recommendationCount = (TextView) viewToExtract.findViewById(R.id.RecommendationCount);
		holder.suggestionObdemexIt = (ObdemexItView) viewToExtract.findViewById(R.id.suggestionSnooxit);
		return holder;
	}


	@Override
	protected int getItemLayout(int position) {
		return R.layout.list_item_suggested_recommendation;
	}

	public class viewHolder {
		public ObdemexItView suggestionObdemexIt;
		public TextView recommendationTitle;
		public ExtendedImageView recommendationImage;
		public TextView recommendationCount;
	}
}
