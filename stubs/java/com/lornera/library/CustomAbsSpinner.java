// Stand-in for the EcoGallery library class com.lornera.library.CustomAbsSpinner (a library project
// whose R.java is committed but whose classes are missing). Holds a SpinnerAdapter and lays itself out
// again whenever the adapter's data changes.
package com.lornera.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

public abstract class CustomAbsSpinner extends CustomAdapterView<SpinnerAdapter> {

	protected SpinnerAdapter mAdapter;
	/** Set when the item views must be made again from the adapter. */
	protected boolean mDataChanged;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public CustomAbsSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataSetObserver);
		mDataChanged = true;
		requestLayout();
	}
}
