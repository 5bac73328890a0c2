/*
 * Rounded image view that loads an account's picture and, when enabled, opens that account's
 * profile on tap. init takes the account, a loader and a clickable flag; the two-argument form
 * defaults to clickable.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

/**
 * Use this class with rounded_corner attribute.
 */
public class ProfilePicView extends ExtendedImageView implements View.OnClickListener
{
	private AccountOwner mAccount;
	private BaseFragment.ImageLoaderInterface mImageLoader;
	private boolean isClickEnabled;
	
	public ProfilePicView(Context context, AttributeSet attrs) throws Exception
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public void init(AccountOwner accountOwner, boolean isClickable, BaseFragment.ImageLoaderInterface loader)
	{
		mAccount = accountOwner;
		mImageLoader = loader;	
		isClickEnabled = isClickable;
		
		if (mAccount != null) {
			// profileImageURL is preferred, and thumbImageURL is used only when it is null; with a
			// null account nothing is loaded.
			mImageLoader.load((mAccount.profileImageURL != null) ? (mAccount.profileImageURL) : (mAccount.thumbImageURL), this);
		}
	}
	
	public void init(AccountOwner accountOwner, BaseFragment.ImageLoaderInterface loader){
		init(accountOwner, true, loader);
	}
	
	@Override
	public void onClick(View v)
	{
		if(isClickEnabled && mAccount != null)
		{
			// The profile screen opens only for a statusID of 1, and any other value ignores the
			// tap. The account and its id are passed as extras.
			if(mAccount.statusID == 1)
			{
				Intent openProfileActivity = new Intent(getContext(), ProfileActivity.class);
				openProfileActivity.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", mAccount);
				openProfileActivity.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", mAccount.accountID());
				getContext().startActivity(openProfileActivity);
			}
		}
	}
}
