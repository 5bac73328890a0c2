/*
 * Feed row that inflates the static separator layout and binds no data from its feed entry.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;

public class FeedMoreRecommendationSeperator extends BaseFeed {

	public FeedMoreRecommendationSeperator(BaseFragment.ImageLoaderInterface image,
			Context ctx, LayoutInflater inflater, GetFeed.Feed feed,
			BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		super(image, ctx, inflater, feed, notConnectedHandler);
	}

	@Override
	public View getView(View convertView) {
		// A new view is inflated on each call and convertView is not reused; a null parent means
		// the layout root is not attached anywhere.
		return mInflater.inflate(R.layout.feed_seperator, null);
	}

	@Override
	public int getViewType() {
		// A fixed 0 here instead of a FeedTypeEnum ordinal.
		return 0;
	}

}
