/*
 * Base for adapter fragments whose items appear in a horizontal list in the host activity's
 * layout; it takes the host activity as its item-click listener at attach time and looks up the
 * list before the parent's activity-created setup runs.
 */
package com.obdemex.main.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obdemex.main.R;
import com.obdemex.main.View.Components.HorizontalListView;

public abstract class BaseHorizentalListViewFragment<T extends ArrayAdapter<T2>, T2> extends BaseAdapterFragment<T, T2> {

	protected HorizontalListView mList;
	protected BaseHorizentalGalleryFragment.OnListItemClick mOnItemClick;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnListItemClick; otherwise attaching fails right
			// away with a ClassCastException naming the activity.
			mOnItemClick = (BaseHorizentalGalleryFragment.OnListItemClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mList is assigned before super.onActivityCreated so the field is already set while the
		// parent does its setup.
		mList = (HorizontalListView) getActivity().findViewById(R.id.HorizontalListView);

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View getAdapterView() {
		// This looks the view up again by id instead of returning mList, so it works before
		// onActivityCreated has stored the field.
		return getActivity().findViewById(R.id.HorizontalListView);
	}

}
