// Stand-in for the EcoGallery library class com.lornera.library.CustomAdapterView (a library project
// whose R.java is committed but whose classes are missing). A ViewGroup fed by an adapter that reports
// item clicks to its OnItemClickListener.
package com.lornera.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class CustomAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CustomAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public CustomAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Tells the listener, if any, that the item view at this position was clicked.
	 */
	protected boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null)
			return false;
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);
}
