// Stand-in for the EcoGallery library class com.lornera.library.EcoGallery (a library project whose
// R.java is committed but whose classes are missing). A small replacement: the adapter's item views
// side by side in one row, "spacing" apart and placed vertically by "gravity", dragged sideways with a
// finger; a tap on an item calls the OnItemClickListener with its position.
package com.lornera.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class EcoGallery extends CustomAbsSpinner {

	private final int mSpacing;
	private final int mGravity;
	/** Read for completeness; the stand-in has no selected item and no animations. */
	private final float mUnselectedAlpha;
	private final int mAnimationDuration;
	/** Stored only: the stand-in has no selection, so every tap is reported. */
	private boolean mCallbackDuringFling = true;
	private boolean mCallbackOnUnselectedItemClick = true;

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	/** Right edge of the last item plus the right padding. */
	private int mContentWidth;

	public EcoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EcoGallery);
		mSpacing = a.getDimensionPixelOffset(R.styleable.EcoGallery_spacing, 0);
		mGravity = a.getInt(R.styleable.EcoGallery_gravity, Gravity.CENTER_VERTICAL);
		mUnselectedAlpha = a.getFloat(R.styleable.EcoGallery_unselectedAlpha, 1.0f);
		mAnimationDuration = a.getInt(R.styleable.EcoGallery_animationDuration, 400);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallbackDuringFling(boolean shouldCallback) {
		mCallbackDuringFling = shouldCallback;
	}

	public void setCallbackOnUnselectedItemClick(boolean shouldCallback) {
		mCallbackOnUnselectedItemClick = shouldCallback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			}
			mDataChanged = false;
		}

		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height = resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int innerTop = getPaddingTop();
		int innerBottom = getHeight() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int top;
			switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.TOP:
				top = innerTop;
				break;
			case Gravity.BOTTOM:
				top = innerBottom - height;
				break;
			default:
				top = innerTop + (innerBottom - innerTop - height) / 2;
				break;
			}
			child.layout(left, top, left + width, top + height);
			left += width + mSpacing;
		}
		mContentWidth = (getChildCount() > 0 ? left - mSpacing : left) + getPaddingRight();
		scrollTo(getScrollX(), 0);
	}

	/**
	 * Keeps the row between its first item at the left edge and its last item at the right edge.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int maxX = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), 0);
	}

	/**
	 * Takes the touch away from an item once the finger moves sideways past the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	/**
	 * A drag scrolls the row; a touch that ends without dragging is a tap on the item under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				scrollBy((int) (mLastX - ev.getX()), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				int x = (int) ev.getX() + getScrollX();
				int y = (int) ev.getY() + getScrollY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
