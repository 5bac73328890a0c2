/*
 * Base for adapter fragments in a pull-to-refresh vertical list found in the host activity under
 * an id that subclasses can override. Each setData call passes the data to the parent and then
 * ends the list's refresh state. The list is stored in onActivityCreated, so setData must not run
 * before that.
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

import java.util.List;

public abstract class BaseListPullFragment<T extends ArrayAdapter<T2>, T2> extends BaseAdapterFragment<T, T2> {

	protected PullToRefreshListView mList;

	@Override
	public void setData(List<T2> data, boolean isResetData) {
		// onRefreshComplete runs after every data set, whether the data is appended or reset, so a
		// spinner left by an earlier refresh is always closed.
		super.setData(data, isResetData);

		mList.onRefreshComplete();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mList = getVerticalList();

		super.onActivityCreated(savedInstanceState);

		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		// Image loading pauses while the list scrolls or flings, so rows are not decoded in the
		// middle of a gesture.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mList.setOnScrollListener(listener);
	}

	public PullToRefreshListView getVerticalList() {
		// The lookup goes through the activity, not this fragment's view, so the list may sit
		// anywhere in the host layout.
		return (PullToRefreshListView) getActivity().findViewById(getListResourceId());
	}

	/**
	 * Subclasses override this to point at a different list id when one activity holds several of
	 * these fragments.
	 */
	protected int getListResourceId() {
		return R.id.ObdemexVerticalList;
	}

	@Override
	public AdapterView<T> getAdapterView() {
		// The inner ListView is cast unchecked to AdapterView<T>, so the subclass's adapter type
		// must match the list's contents.
		return (AdapterView<T>) (AdapterView<?>) mList.getRefreshableView();
	}

}
