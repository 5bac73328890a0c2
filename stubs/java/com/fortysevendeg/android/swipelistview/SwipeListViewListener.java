// Stand-in for the SwipeListView library interface
// com.fortysevendeg.android.swipelistview.SwipeListViewListener (a library project, not served by any
// registry). Only the callback the app uses.
package com.fortysevendeg.android.swipelistview;

public interface SwipeListViewListener {
	/** A tap on the front view of the row at this adapter position. */
	void onClickFrontView(int position);
}
