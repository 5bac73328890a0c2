/*
 * LinearLayout that drops every setPressed call, so a press never changes its pressed state.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PresssDisabledLinearLayout extends LinearLayout
{

	public PresssDisabledLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed)
	{
		// pressed state is ignored
	}
}
