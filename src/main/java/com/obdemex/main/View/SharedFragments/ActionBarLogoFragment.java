/*
 * Builds the action bar from its arguments bundle in one of two modes. Home mode wires the
 * side-menu back button, the add and search buttons and a notification counter to HomeActivity.
 * Plain mode only shows the left and right buttons whose icons the arguments supply. Center text
 * replaces the logo when it is given, and taps on the left and right buttons go to optional
 * listeners. In home mode the counter is refreshed in onResume and kept current by a local
 * broadcast receiver that is registered in onResume and removed in onPause.
 */
package com.obdemex.main.View.SharedFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.NotificationsView;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.SplashActivity;

public class ActionBarLogoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The two drawable keys carry drawable resource ids as ints and the text key carries a String.
	 * For the home-screen key only its presence matters.
	 */
	public static final String ARGUMENT_LEFT_BUTTON_DRAWABLE = "ActionBarFragment.left_button_draw";
	public static final String ARGUMENT_RIGHT_BUTTON_DRAWABLE = "ActionBarFragment.right_button_draw";
	public static final String ARGUMENT_CENTER_IMAGE_TEXT = "ARGUMENT_CENTER_IMAGE_TEXT";
	public static final String ARGUMENT_HOME_SCREEN = "ActionBarFragment.argument_home_screen";
	private OnLeftButtonClick mLeftButtonClickListener;
	private OnRightButtonClick mRightButtonClickListener;

	private ImageButton mHomeBackBtn;
    private View mSearchFeedBtn;
    /**
     * True while the home layout shows search. Only setIsSearchView changes it, and it is read to
     * pick the search button's icon and its next layout state.
     */
    private boolean mIsSearchView;

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_action_bar_logo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no arguments or an empty bundle nothing is set up, not even the click listeners on
		// the left and right buttons.
		if (getArguments() != null && !getArguments().isEmpty()) {

			TextView centerText = (TextView) getView().findViewById(R.id.actionBarLogoCenterText);
			View centerImage = getView().findViewById(R.id.actionBarLogoCenterImage);
			if (getArguments().containsKey(ARGUMENT_CENTER_IMAGE_TEXT)) {
				centerText.setText(getArguments().getString(ARGUMENT_CENTER_IMAGE_TEXT));
				centerImage.setVisibility(View.GONE);
			} else {// no argument text - show logo
				centerText.setVisibility(View.GONE);
				centerImage.setVisibility(View.VISIBLE);
			}

			// Home mode runs after the text check and overrides it. The logo becomes INVISIBLE, so
			// it keeps its space. mNotificationView is assigned only here, and that is what turns
			// on the receiver in onResume and onPause.
			if (getArguments().containsKey(ARGUMENT_HOME_SCREEN)) {
				centerImage.setVisibility(View.INVISIBLE);
				getActivity().findViewById(R.id.actionBarBackButton).setVisibility(View.VISIBLE);
				mHomeBackBtn = (ImageButton) getActivity().findViewById(R.id.backBtn);
				mHomeBackBtn.setOnClickListener(this);
				// The logo next to the back button forwards its tap through performClick, so the
				// tap reaches onClick with the backBtn id.
				getActivity().findViewById(R.id.backBtnLogo).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mHomeBackBtn.performClick();
					}
				});
				getActivity().findViewById(R.id.actionBarAddBtn).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.actionBarAddBtn).setOnClickListener(this);
                mSearchFeedBtn = getActivity().findViewById(R.id.actionBarSearchFeed);
                setSearchFeedBackground();
                mSearchFeedBtn.setBackgroundResource(R.drawable.btn_bar_search);
				mSearchFeedBtn.setVisibility(View.VISIBLE);
				mSearchFeedBtn.setOnClickListener(this);
				mNotificationView = (NotificationsView) getView().findViewById(R.id.actionBarNotificationView);
				mNotificationView.setVisibility(View.VISIBLE);
				mNotificationView.init();
			} else {

				// In plain mode a button is made visible only when its drawable key is present.
				if (getArguments().containsKey(ARGUMENT_LEFT_BUTTON_DRAWABLE)) {
					setLeftDrawble(getArguments().getInt(ARGUMENT_LEFT_BUTTON_DRAWABLE));
					setLeftButtonVisibility(View.VISIBLE);
				}

				if (getArguments().containsKey(ARGUMENT_RIGHT_BUTTON_DRAWABLE)) {
					setRightDrawble(getArguments().getInt(ARGUMENT_RIGHT_BUTTON_DRAWABLE));
					setRightButtonVisibility(View.VISIBLE);
				}
			}
			// The left button is routed through onClick and the right one goes straight to its
			// listener; either listener may be null.
			getActivity().findViewById(R.id.actionBarLogoLeftButton).setOnClickListener(this);
			getActivity().findViewById(R.id.actionBarLogoRightButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mRightButtonClickListener != null) {
						mRightButtonClickListener.onRightButtonClick();
					}
				}
			});
		}

	}
    private void setSearchFeedBackground() {
        if (mSearchFeedBtn != null){
            // While in search the button shows the feed icon, because a tap then returns to the
            // home layout; otherwise it shows the search icon.
            int backgroundResId = mIsSearchView? R.drawable.btn_feed : R.drawable.btn_bar_search;
            mSearchFeedBtn.setBackgroundResource(backgroundResId);
        }
    }

	/**
	 * Needs the fragment's view to exist, so it must not be called before the view is created.
	 */
	public void setTitleInsteadOfLogo(String title) {
		getView().findViewById(R.id.actionBarLogoCenterImage).setVisibility(View.GONE);
		TextView centerText = (TextView) getView().findViewById(R.id.actionBarLogoCenterText);
		centerText.setText(title);
		centerText.setVisibility(View.VISIBLE);
	}

	/**
	 * Only one listener of each kind is kept: a later call replaces the earlier one, and null
	 * makes the taps do nothing.
	 */
	public void setOnLeftButtonClick(OnLeftButtonClick activity) {
		mLeftButtonClickListener = activity;
	}

	public void setOnRightButtonClick(OnRightButtonClick activity) {
		mRightButtonClickListener = activity;
	}

	/**
	 * Unlike the visibility setters, these do not check getActivity for null, so they must only be
	 * called while the fragment is attached.
	 */
	public void setLeftDrawble(int drawbleId) {
		getActivity().findViewById(R.id.actionBarLogoLeftButton).setBackgroundResource(drawbleId);
	}

	public void setRightDrawble(int drawbleId) {
		getActivity().findViewById(R.id.actionBarLogoRightButton).setBackgroundResource(drawbleId);
	}

	public void setRightButtonVisibility(int visibility) {
		if (getActivity() != null) {
			getActivity().findViewById(R.id.actionBarLogoRightButton).setVisibility(visibility);
		} else {
			Loger.e(TAG, "getActivity was null!");
		}
	}

	public void setLeftButtonVisibility(int visibility) {
		if (getActivity() != null) {
			getActivity().findViewById(R.id.actionBarLogoLeftButton).setVisibility(visibility);
		} else {
			Loger.e(TAG, "getActivity was null!");
		}
	}

	private NotificationsView mNotificationView;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
        public void onReceive(Context context, Intent intent) {
	        Loger.d("NOTIFICATIONS", "onReceive Action bar");
	        // A broadcast without the NotificationCounter extra sets the counter to 0.
	        int receivedNotificationCounter = intent.getIntExtra("NotificationCounter", 0);
	        mNotificationView.setCounterView(receivedNotificationCounter);
        }
    };

	@Override
	public void onResume() {
		super.onResume();
		if (mNotificationView != null) {
            // The counter is also read from SplashActivity's last unread count, so updates
            // broadcast while the fragment was paused are not lost.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("SplashActivity.INTENT_NOTIFICATIONS_UPDATE"));
			mNotificationView.setCounterView(SplashActivity.getLastUnreadInAppNotificationsCount());
		}
		// Looked up here as well, so the menu animations have a button to animate even when home
		// mode did not set it.
		if (mHomeBackBtn == null)
			mHomeBackBtn = (ImageButton) getActivity().findViewById(R.id.backBtn);
	}

	@Override
	public void onPause() {
		super.onPause();
        if (mNotificationView != null){
            // An IllegalArgumentException from unregistering is ignored so the pause still
            // completes.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLogoLeftButton:
		case R.id.backBtn:
		case R.id.backBtnLogo:
			onLeftClick();
			break;
		// Only home mode attaches listeners to the add and search buttons, which is why these
		// cases cast the activity to HomeActivity.
		case R.id.actionBarAddBtn:
			( (HomeActivity) getActivity()).setShowAddNewMenu();
			break;
		case R.id.actionBarSearchFeed:
			// For example, a tap while mIsSearchView is false and the last search was submitted
			// sets state 3, and a tap while it is true sets state 1. mIsSearchView itself is not
			// changed here.
			HomeActivity act = ((HomeActivity) getActivity());
            // layout states: 1 - home screen, 2 - search, 3 - search after submit
            if (mIsSearchView){
                act.mStateLayout = 1;
            } else {
                if (act.mStateLayoutWasSearchSubmit)
                    act.mStateLayout = 3;
                else
                    act.mStateLayout = 2;
            }
			act.handleActivityStateLayout(); 
			break;
		default:
			break;
		}
	}

	/**
	 * The sidebar icon switches to its pressed image only when the animation ends. mHomeBackBtn
	 * must already have been set by home mode or onResume.
	 */
	public void startOpenMenuAnim() {
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.back_btn_open_animation);
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHomeBackBtn.setImageResource(R.drawable.btn_sidebar_pressed);
			}
		});
		mHomeBackBtn.startAnimation(rotate);
	}

	/**
	 * Mirrors startOpenMenuAnim but ends on the idle icon.
	 */
	public void startCloseMenuAnim() {
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.back_btn_close_animation);
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHomeBackBtn.setImageResource(R.drawable.btn_sidebar_idle);
			}
		});
		mHomeBackBtn.startAnimation(rotate);
	}

	private void onLeftClick() {
		if (mLeftButtonClickListener != null)
			mLeftButtonClickListener.onLeftButtonClick();
	}

    public interface OnLeftButtonClick {
		public void onLeftButtonClick();
	}

    public interface OnRightButtonClick{
        public void onRightButtonClick();
    }

	/**
	 * Keeps the flag and the search button's icon in step. Before home mode has found the button,
	 * only the flag changes.
	 */
	public void setIsSearchView(boolean isSearchView) {
		this.mIsSearchView = isSearchView;
		setSearchFeedBackground();
	}
}
