/*
 * Base for adapter fragments shown in a pull-to-refresh vertical list from this fragment's own
 * layout. onActivityCreated stores the list, runs the parent setup, then turns pull gestures off
 * and pauses image loading while the list scrolls.
 */
package com.obdemex.main.View.Base;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.obdemex.main.R;

public abstract class BaseListFragment<T extends ArrayAdapter<T2>, T2> extends BaseAdapterFragment<T, T2> {

	protected PullToRefreshListView mList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list comes from this fragment's view, so getView must already be non-null, which
		// holds once onCreateView has returned.
		mList = getVerticalList();

		super.onActivityCreated(savedInstanceState);

		// Pulling is switched off, and the indicator and all three labels are blanked, so only the
		// spinning-arrow drawable would remain if a subclass re-enables a mode.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);

		mList.setShowIndicator(false);
		mList.setLoadingDrawable(getResources().getDrawable(R.drawable.spinning_arrow));
		mList.setPullLabel("");
		mList.setRefreshingLabel("");
		mList.setReleaseLabel("");

		// The two true flags make ImageLoader pause during both scrolling and flinging, then
		// resume when the list stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mList.setOnScrollListener(listener);
	}

	public PullToRefreshListView getVerticalList() {
		return (PullToRefreshListView) getView().findViewById(R.id.ObdemexVerticalList);
	}

	@Override
	public AdapterView<T> getAdapterView() {
		// The cast through AdapterView<?> returns the inner ListView of the pull-to-refresh
		// wrapper as AdapterView<T>; it is unchecked and relies on the subclass's adapter
		// matching.
		return (AdapterView<T>) (AdapterView<?>) mList.getRefreshableView();
	}

}
