package com.obdemex.main.View.Components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays out one view per adapter item in a horizontal row and scrolls it sideways by
 * dragging and flinging. A tap on an item goes to the OnItemClickListener. The tap is reported
 * once it is confirmed as a single tap, so a button inside the item handles its own click first.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Adapter position of the leftmost item in view.
	 */
	public int currPosition;

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mMaxScrollX;
	private boolean mIsDragging;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			scrollTo(0, 0);
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mIsDragging && Math.abs(distanceX) > Math.abs(distanceY)) {
					mIsDragging = true;
					// A list holding this row must not take the drag over.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mIsDragging)
					scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return mIsDragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);

		// Views of the previous adapter are not offered to the new one.
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection, only taps.
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount())
			scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
	}

	/**
	 * Builds one child per adapter item. The child already at a position is handed back to the
	 * adapter as its convertView.
	 */
	private void fillChildren() {
		mDataChanged = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = getChildAt(i);
			View child = mAdapter.getView(i, convertView, this);
			if (child != convertView) {
				if (convertView != null)
					removeViewsInLayout(i, 1);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = generateDefaultLayoutParams();
				addViewInLayout(child, i, params, true);
			}
		}
		if (getChildCount() > count)
			removeViewsInLayout(count, getChildCount() - count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged)
			fillChildren();

		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// Fewer or narrower items may leave the old offset past the end.
		scrollTo(clamp(getScrollX()), 0);
		updateCurrPosition();
	}

	private int clamp(int scrollX) {
		return Math.max(0, Math.min(scrollX, mMaxScrollX));
	}

	private void updateCurrPosition() {
		int x = getScrollX() + getPaddingLeft();
		currPosition = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > x) {
				currPosition = i;
				break;
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateCurrPosition();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	/**
	 * Every event goes to the gesture detector first. Once a drag starts the children get a
	 * cancel and no further events of that gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mIsDragging = false;
		boolean wasDragging = mIsDragging;
		boolean handled = mGesture.onTouchEvent(ev);
		if (wasDragging)
			return true;
		if (mIsDragging) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev) || handled;
	}
}
