// Stand-in for the SwipeListView library class com.fortysevendeg.android.swipelistview.SwipeListView
// (a library project, not served by any registry). A small replacement: rows have a front and a back
// view named by the swipeFrontView / swipeBackView attributes. A tap on a front view goes to the
// listener; a long press on it (or openAnimate) opens the row, moving the front view aside to show
// the back view; closeAnimate closes it again. There is no swipe gesture.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdemex.main.R;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	/** Values of the swipeMode attribute. RIGHT moves the front view right when opening, else left. */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private final int mFrontViewId;
	private final int mBackViewId;
	private final boolean mOpenOnLongPress;
	private int mSwipeMode;
	private SwipeListViewListener mListener;
	/** Adapter positions of the open rows. */
	private final Set<Integer> mOpened = new HashSet<Integer>();

	private final OnClickListener mFrontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null)
				mListener.onClickFrontView(getAdapterPosition(v));
		}
	};

	private final OnLongClickListener mFrontLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (mSwipeMode == SWIPE_MODE_NONE || !mOpenOnLongPress)
				return false;
			int position = getAdapterPosition(v);
			if (mOpened.contains(position))
				closeAnimate(position);
			else
				openAnimate(position);
			return true;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		mSwipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		mOpenOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		a.recycle();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/** SWIPE_MODE_NONE stops rows from being opened by a long press. */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/**
	 * Rows are handed out through a wrapper that wires their front views and shows each row open or
	 * closed, also when a recycled row is bound to a new position.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	/** Opens the row at this adapter position: the front view moves aside and the back view shows. */
	public void openAnimate(int position) {
		mOpened.add(position);
		showRowState(position);
	}

	/** Closes the row at this adapter position: the front view moves back and the back view hides. */
	public void closeAnimate(int position) {
		mOpened.remove(position);
		showRowState(position);
	}

	private int getAdapterPosition(View view) {
		return getPositionForView(view) - getHeaderViewsCount();
	}

	private void showRowState(int position) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row != null)
			showRowState(row, position);
	}

	private void showRowState(View row, int position) {
		View front = row.findViewById(mFrontViewId);
		View back = row.findViewById(mBackViewId);
		boolean open = mOpened.contains(position);
		if (back != null)
			back.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		if (front != null) {
			// Opening moves the front view by the back view's width, or by its own without one.
			int offset = back != null ? back.getWidth() : front.getWidth();
			front.setTranslationX(!open ? 0 : (mSwipeMode == SWIPE_MODE_RIGHT ? offset : -offset));
		}
	}

	private class RowAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		RowAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mAdapter.getView(position, convertView, parent);
			View front = row.findViewById(mFrontViewId);
			if (front != null) {
				front.setOnClickListener(mFrontClick);
				front.setOnLongClickListener(mFrontLongClick);
			}
			showRowState(row, position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
