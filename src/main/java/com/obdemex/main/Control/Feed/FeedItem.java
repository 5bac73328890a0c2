/*
 * Row contract BaseFeed implements: a view type and a View, given a possibly null recycled one.
 */
package com.obdemex.main.Control.Feed;

import android.view.View;

public interface FeedItem {
	
	public int getViewType();
	
	public View getView(View convertView);

}
