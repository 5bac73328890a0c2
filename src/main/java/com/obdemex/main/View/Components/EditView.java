/*
 * Image button that opens an EditDialogFragment with a stored argument bundle. init sets the
 * background and keeps the bundle and fragment manager. Each tap first notifies the optional
 * workaround listener and then shows a new dialog, so init must run before the first tap.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obdemex.main.R;
import com.obdemex.main.View.Screens.RecommendationScreen.Fragments.EditDialogFragment;

public class EditView extends ImageButton implements View.OnClickListener
{
	private FragmentManager				mFragmentManager;
	private Bundle								mBundle;
	
	public EditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnClickListener(this);
	}
	
	private LikeView.OnClickButtonWorkaround clickListenerWorkaround;
	public void setOnClickButtonWorkaround( LikeView.OnClickButtonWorkaround workaround) {
		clickListenerWorkaround = workaround;
		
	}

	/**
	 * A drawable of 0 selects the default small edit background; any other value is used as given.
	 */
	public void init(Bundle bundle, FragmentManager fragmentManager, int drawable)
	{
		if (drawable != 0) {
			setBackgroundResource(drawable);
		}
		else {
			setBackgroundResource(R.drawable.btn_small_edit);
		}
		
		mBundle = bundle;
		mFragmentManager = fragmentManager;
	}

	@Override
	public void onClick(View v)
	{
		// notify the workaround listener before the edit dialog opens
		if (clickListenerWorkaround != null) {
			
			clickListenerWorkaround.onClickButtonWorkaround();
		}
		
		// A fresh dialog is built for every tap and shown with no tag.
		EditDialogFragment editDialog = new EditDialogFragment();
		editDialog.setArguments(mBundle);
		editDialog.show(mFragmentManager, null);
	}
}
