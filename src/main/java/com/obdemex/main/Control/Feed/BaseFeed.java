/*
 * Abstract base for feed rows that keeps the feed entry, inflater, image loader, not-logged-in
 * handler and context it is given. Subclasses then only implement FeedItem's getViewType and
 * getView, reading these protected fields.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.view.LayoutInflater;

import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.View.Base.BaseFragment;

public abstract class BaseFeed implements FeedItem {

	/**
	 * Each subclass casts this entry's activity field to its own activity type inside getView.
	 */
	protected final GetFeed.Feed mFeed;
	protected final LayoutInflater mInflater;
	protected final BaseFragment.ImageLoaderInterface mImageLoader;
	protected final BaseFragment.UserNotLoggedinListener mNotConnectedHandler;
	protected final Context mContext;

	public BaseFeed(BaseFragment.ImageLoaderInterface image, Context ctx,
			LayoutInflater inflater, GetFeed.Feed feed,
			BaseFragment.UserNotLoggedinListener connectHander) {
		super();
		this.mFeed = feed;
		this.mInflater = inflater;
		this.mContext = ctx;
		this.mImageLoader = image;
		this.mNotConnectedHandler = connectHander;
	}

}
