package com.obdemex.main.View.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.obdemex.main.Model.OnShareClick;
import com.obdemex.main.Model.Requests.ShareObjectTypeEnum;
import com.obdemex.main.R;

/***
 * View to hold the behavior of ShareView component
 */
public class ShareView extends ImageButton implements View.OnClickListener {

    //region - Members
    //Click listener for the share button click
    private OnShareClick mOnShareClick;
    //Object type for making share
    private ShareObjectTypeEnum mShareObjectTypeEnum;
    //Item ID passed to the share listener
    private long mItemId;
    //Item title passed to the share listener
    private String mItemTitle;
    //endregion

    //region - Life Cycle
    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view listens to its own clicks. Calling setOnClickListener again from outside would
        // replace this listener and stop the share callback.
        setOnClickListener(this);
    }
    //endregion

    //region - Public Methods
    public void init(ShareObjectTypeEnum shareObjectTypeEnum,
                     String itemTitle, long itemId,
                     OnShareClick onShareClick) {
        setBackgroundResource(R.drawable.btn_share);

        mShareObjectTypeEnum = shareObjectTypeEnum;
        mItemTitle = itemTitle;
        mItemId = itemId;
        mOnShareClick = onShareClick;
    }
    //endregion

    //region - On Share Click
    @Override
    public void onClick(View v) {
        // init must run before the first click, because mOnShareClick is used here without a null
        // check.
        mOnShareClick.onShareClick(mShareObjectTypeEnum, mItemTitle, mItemId);
    }
    //endregion
}
