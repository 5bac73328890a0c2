// Stand-in for the SlidingMenu library class com.slidingmenu.lib.SlidingMenu (a library project, not
// served by any registry). A small replacement: the menu ("behind") view lies under the content
// ("above") view; showMenu makes it visible and moves the content aside by the behind width.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	/** Touch modes for the content view. Stored only: the stand-in opens the menu by showMenu. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mBehind;
	private View mAbove;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing = false;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Puts the menu view behind the content, hidden until showMenu.
	 */
	public void setMenu(View view) {
		if (mBehind != null)
			removeView(mBehind);
		mBehind = view;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		addView(mBehind, 0, new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts the content view above the menu, keeping the view's own layout params if it has them.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (mAbove != null)
			removeView(mAbove);
		mAbove = view;
		addView(mAbove, params);
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mBehind != null)
			mBehind.getLayoutParams().width = width;
		if (mMenuShowing && mAbove != null)
			mAbove.setTranslationX(getMenuOffset());
		requestLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Shows the menu and slides the content right by the behind width. Does nothing while sliding
	 * is disabled or the menu already shows.
	 */
	public void showMenu() {
		if (!mSlidingEnabled || mMenuShowing)
			return;
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.setTranslationX(getMenuOffset());
		if (mOpenListener != null)
			mOpenListener.onOpen();
	}

	/** How far the content moves aside: the behind width, or the whole width until one is set. */
	private int getMenuOffset() {
		return mBehindWidth == ViewGroup.LayoutParams.MATCH_PARENT ? getWidth() : mBehindWidth;
	}

	/**
	 * Moves the content back over the menu and hides the menu. The move is immediate either way.
	 */
	public void showContent(boolean animate) {
		if (!mMenuShowing)
			return;
		mMenuShowing = false;
		mAbove.setTranslationX(0);
		mBehind.setVisibility(View.GONE);
		if (mCloseListener != null)
			mCloseListener.onClose();
	}
}
