// Stand-in for the SwipeListView library class
// com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener (a library project, not served by
// any registry). An empty listener for callers to override.
package com.fortysevendeg.android.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onClickFrontView(int position) {
	}
}
