/*
 * Image button that shows whether the connected user follows an account and keeps that state in
 * step with follow results broadcast inside the app. The local receiver is registered at
 * construction and again on attach if a detach removed it, and mReceiverRegistered prevents double
 * registration. init supplies the account, the shared FollowingData and the click handler, or
 * hides the button on one's own profile or when no user is connected. Broadcasts and clicks both
 * read the same FollowingData, and setButtonBackground redraws from it.
 */
package com.obdemex.main.View.Components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Enums.FollowActionTypeEnum;
import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.Responses.FollowingData;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Screens.Follow.FollowActivity;

public class FollowView extends ImageButton implements View.OnClickListener
{

	private OnFollowClick mHandler;
	private long mAccountId;
	private FollowingData mFollowingData;
	private boolean mReceiverRegistered;
	
	 /**
	  * Broadcasts are ignored until init has supplied data. Only results whose account id matches
	  * this button are applied; the id defaults to -99 when the extra is absent.
	  */
	 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		 
			@Override
			public void onReceive(Context context, Intent intent) {
				Loger.d("FOLL", "GOT");
				if (mFollowingData == null) {
					return;
				}
				
				if (intent.hasExtra("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT")) {
					//get the response boolean
					boolean isFollowing = intent.getBooleanExtra("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT", false);
					//get the id of followed account
					long accountID = intent.getLongExtra("ApiAtomicMethods.INTENT_FOLLOW_ACCOUNT_ID", -99);
					
					if (accountID == mAccountId) {
						//change "isFollowing" to most current value for the corresponding account
						mFollowingData.isFollowing = isFollowing;
						
						// The followers count moves with the new state but never drops below zero:
						// an unfollow at 0 leaves 0, and a follow at 0 gives 1.
						if (! isFollowing) {
							if (mFollowingData.followersStats > 0) {
								mFollowingData.followersStats--;
							}
						}
						else {
							mFollowingData.followersStats++;
						}
						//redraw button
						setButtonBackground();
					}
				}
			}
		};

	public FollowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnClickListener(this);
		
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT"));
		mReceiverRegistered = true;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// After a detach has unregistered the receiver, this registers it again so a reattached
		// view keeps getting updates.
		if (!mReceiverRegistered) {
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT"));
			mReceiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (mReceiverRegistered) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	public void init(OnFollowClick handler, FollowingData followingData, boolean isViewingOwnProfile, long accountId)
	{
		if (isViewingOwnProfile || ! ObdemexApplication.isUserConnected ) {
			setVisibility(GONE);
			return;
		}
		else {
			mHandler = handler;
			mAccountId = accountId;
			mFollowingData = followingData;

			setButtonBackground();
			setVisibility(VISIBLE);
		}
	}

	private void setButtonBackground() {
		final int followDisplayRes;
		if (mFollowingData != null) {
			if (mFollowingData.isFollowing) {
				followDisplayRes = R.drawable.btn_following;
			}
			else {
				followDisplayRes = R.drawable.btn_follow;
			}
			setBackgroundResource(followDisplayRes);
		}
		else {
			setBackgroundResource(R.drawable.btn_follow);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Without data the tap only requests a follow. With data it also opens the follow screen,
		// requesting a follow first only when not yet following; the tap itself never changes
		// mFollowingData.
		if (mFollowingData == null) {
			//if we don't have any data, just follow
			mHandler.onFollowClick(FollowActionTypeEnum.FOLLOW, mAccountId);
		}
		else {
			//if we have data, =>
			//1. if already following => go to the follow screen (unfollow from there)
			//2. if not following yet => follow and go to the follow screen
			if (! mFollowingData.isFollowing) {
				mHandler.onFollowClick(FollowActionTypeEnum.FOLLOW, mAccountId);
			}
			
			//move to the follow-following screen
			Intent tagIntent = new Intent(getContext(), FollowActivity.class);
			tagIntent.putExtra("FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON", true);
			tagIntent.putExtra("FollowActivity.INTENT_ACCOUNT_ID", mAccountId);
			getContext().startActivity(tagIntent);
		}
	}

}
