/*
 * Shows picture search results in a grid and passes taps on them to the host activity. onAttach
 * keeps the activity as the OnPictureClick listener, and onActivityCreated connects the grid's
 * item clicks to it. The inner PicturesAdapter loads each result's safeURL into a row image view
 * through mImageLoader. showAlertDialog shows the item title in a no-results message, and its
 * button finishes the host activity.
 */
package com.obdemex.main.View.Screens.SearchPictures.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.obdemex.main.Model.Responses.APIResponses.SearchPictures;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseAdapterFragment;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Components.ExtendedImageView;

public class SearchPicturesFragment extends BaseAdapterFragment {

	/**
	 * Implement this interface in your activity, in order to get the picture click event
	 */
	public interface OnPictureClick {
		public void onPictureClick(SearchPictures.PictureResultItem picture);
	}

	/**
	 * Set in onAttach and called in onItemClick with no null check, so clicks depend on the
	 * fragment having been attached first.
	 */
	OnPictureClick mClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement OnPictureClick fails here, at attach time, with a
			// ClassCastException naming the activity, rather than on the first tap.
			mClickListener = (OnPictureClick)activity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listener is attached after super.onActivityCreated, and mAdapterView is cast to
		// GridView, so it must already be set and must be a GridView at this point.
		super.onActivityCreated(savedInstanceState);

		((GridView)mAdapterView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item at the tapped position is cast to PictureResultItem, which only holds
				// while mAdapter contains those items.
				mClickListener.onPictureClick((SearchPictures.PictureResultItem)mAdapter.getItem(position));
			}
		});
	}


	public class PicturesAdapter extends BaseArrayAdapter<SearchPictures.PictureResultItem, PicturesAdapter.ViewHolder> {

		public PicturesAdapter(Context context) {
			super(context);
		}

		public class ViewHolder {
			ExtendedImageView image;
		}

		@Override
		protected void setDataToView(ViewHolder viewHolder, int position, SearchPictures.PictureResultItem data) {

			// The URL loaded here is the same safeURL that the activity later hands to the crop
			// screen or returns as the result.
			mImageLoader.load(data.safeURL, viewHolder.image);
		}

		@Override
		protected ViewHolder createViewHolder(View viewToExtract) {
			ViewHolder hold = new ViewHolder();
			// The image view is looked up once for each inflated row and then reused through the
			// holder.
			hold.image = (ExtendedImageView)viewToExtract.findViewById(R.id.searchResultPicture);
			return hold;
		}

		@Override
		protected int getItemLayout(int position) {
			// Every row uses the same layout, whatever its position.
			return R.layout.list_item_search_result_picture;
		}

	}

	
	
	@Override
	public View getAdapterView() {
		// Looked up in the fragment's root view, so this only works once getView returns the
		// inflated layout.
		return getView().findViewById(R.id.searchResultsGrid);
	}

	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchResultsListLoadingPlaceHolder;
	}

	@Override
	public ArrayAdapter createNewAdapter() {
		return new PicturesAdapter(getActivity());
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_list_search_result_pictures;
	}
	
	public void showAlertDialog(String mItemTitle){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The item title fills the argument of the format string, and pressing Ok finishes the
		// whole host activity rather than only closing the dialog.
		builder.setMessage(getString(R.string.search_item_no_result_message,mItemTitle))
		
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			   
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				getActivity().finish();
			}
			});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
