package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.LikeData;
import com.obdemex.main.R;

/**
 * Button that shows and toggles the like state of one object. Style attributes read at
 * construction choose among three looks: a small drawable, a drawable with the like count as text,
 * or a plain drawable. init stores the shared LikeData, object id, type and handler, or hides the
 * button when one's own activity is viewed. Each tap updates LikeData locally, redraws, then
 * reports the new state to the handler.
 */
public class LikeView extends Button implements View.OnClickListener
{
	private long		mObjectId;
	private boolean	mIsDrawableSmall;
	private boolean	mIsButtonWithText;

	private LikeData						mLikeData;
	private LikeObjectTypeEnum			mObjectType;

	private OnLikeClick	mOnLikeClick;

	public LikeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LikeView, 0, 0);
		mIsDrawableSmall = attributes.getBoolean(R.styleable.LikeView_isDrawableSmall, false);
		mIsButtonWithText = attributes.getBoolean(R.styleable.LikeView_isButtonWithText, false);
		attributes.recycle();
		
		setOnClickListener(this);
	}
	
	/**
	 * Callback run at the start of a tap, before any other click work; EditView uses it too.
	 */
	public interface OnClickButtonWorkaround {
		public void onClickButtonWorkaround();
	}
	
	private OnClickButtonWorkaround clickListenerWorkaround;
	public void setOnClickButtonWorkaround( OnClickButtonWorkaround workaround) {
		clickListenerWorkaround = workaround;
		
	}

	public void init(LikeData likeData, boolean isOwnActivityViewed, long objectId, LikeObjectTypeEnum objectType, OnLikeClick handler)
	{
		if(isOwnActivityViewed)
		{
			setVisibility(GONE);
		}
		else
		{
			setVisibility(VISIBLE);
			
			mLikeData = likeData;
			mObjectId = objectId;
			mObjectType = objectType;
			
			mOnLikeClick = handler;
			
			setButtonBackgroung();
		}
	}

	/**
	 * Reads mLikeData, so it may run only after init has set it; only the text variant sets text
	 * color, count and padding.
	 */
	private void setButtonBackgroung()
	{
		final int likeDisplayRes; 
		
		if (mIsDrawableSmall) {
			likeDisplayRes = (mLikeData.isLiked) ? (R.drawable.btn_small_liked) : (R.drawable.btn_small_like);
		}
		else {
			if (mIsButtonWithText) {
				likeDisplayRes = (mLikeData.isLiked) ? (R.drawable.btn_liked_with_text_idle) : (R.drawable.btn_like_with_text);
				
				if(mLikeData.isLiked)
				{
					setTextColor(Color.rgb(68, 172, 205));
				}
				else
				{
					setTextColor(Color.rgb(32, 115, 111));
				}
				
				setText(String.valueOf(mLikeData.likesStats));
				setGravity(Gravity.CENTER_VERTICAL);
				
				Resources r = getResources();
				// Same dp-to-pixel padding as CommentView: 30dp left and 4dp right.
				int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, r.getDisplayMetrics());
				int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, r.getDisplayMetrics());
				setPadding(left, 0, right, 0);
			}
			else {
				likeDisplayRes = (mLikeData.isLiked) ? (R.drawable.btn_liked) : (R.drawable.btn_like);
			}
		}
		
		setBackgroundResource(likeDisplayRes);
	}

	@Override
	public void onClick(View v)
	{
		// notify the workaround listener before the like state changes
		if (clickListenerWorkaround != null) {
			clickListenerWorkaround.onClickButtonWorkaround();
		}
		
		Loger.d("SEAN", "Inside onClick like-view");
		
		// The toggle happens before the handler call, so the button shows the new state at once.
		// The count rises by one on a like and falls by one on an unlike, never below zero, so 0
		// stays 0.
		mLikeData.isLiked = !mLikeData.isLiked;

		if(mLikeData.isLiked == false)
		{
			if(mLikeData.likesStats > 0)
			{
				mLikeData.likesStats--;
			}
		}
		else
		{
			mLikeData.likesStats++;
		}

		setButtonBackgroung();

		mOnLikeClick.onLikeClick(mLikeData.isLiked, mObjectType, mObjectId);
	}
}
