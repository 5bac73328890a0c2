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
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.ItemBasicDetails;

/***
 * View to hold the behavior of ObdemexIt button
 */
public class ObdemexItView extends ImageButton implements View.OnClickListener
{
    private LikeView.OnClickButtonWorkaround clickListenerWorkaround;

    public void setOnClickButtonWorkaround(LikeView.OnClickButtonWorkaround clickListenerWorkaround) {
        this.clickListenerWorkaround = clickListenerWorkaround;
    }
    //region - Members
    //Click listener for the button click
    protected OnSnooxit mOnSnooxit;
    //The item to display
    private ItemBasicDetails mItem;
    //The suggestion to display
    private RecommendationsSuggestions.SuggestedItem mSuggestion;
    //The image metadata to include
    private ImageMetaData imageMetaData;
    private IsSnooxed mIsAlreadySnooxed;
    //endregion

    //region - Receive Message
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String obdemexItObjID = null;
            if (intent.hasExtra("SNOOXIT_ITEM")) {
                obdemexItObjID = intent.getStringExtra("SNOOXIT_ITEM");
                Loger.d("OBDEMEX", "got item id : " + obdemexItObjID);
            }else{
                Loger.d("OBDEMEX", "didn't get item id");
            }
            String obdemexItSuggestionID = null;
            if (intent.hasExtra("SNOOXIT_SUGGESTION")) {
                obdemexItSuggestionID = intent.getStringExtra("SNOOXIT_SUGGESTION");
                Loger.d("OBDEMEX", "got suggestion id : " + obdemexItSuggestionID);
            }else{
                Loger.d("OBDEMEX", "didn't get suggestion id");
            }

            // Every ObdemexItView receives every broadcast, so this filters by id. The item id is a
            // long and is compared as text against the extra. The suggestion id is compared as a
            // string. A match on either one hides the button.
            if ((obdemexItObjID!=null && mItem!=null && String.valueOf(mItem.itemID).equals(obdemexItObjID)) ||
                    (obdemexItSuggestionID!=null && mSuggestion!=null && mSuggestion.ItemID.equals(obdemexItSuggestionID))){

                Loger.d("OBDEMEX", "HIDE");
                // Writing to the shared IsSnooxed holder means a later init with the same holder
                // keeps the button hidden, for example when the row is bound again.
                mIsAlreadySnooxed.setSnooxed(true);
                setVisibility(GONE);

            }
        }
    };
    //endregion

    //region - Life Cycle
    public ObdemexItView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(this);
    }

    // The receiver is registered while the view is attached to a window, so it may be active
    // before init has run.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("INTENT_SNOOXIT_STARTED"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromWindow();
    }
    //endregion

    //region - Public Methods
    public void init(OnSnooxit onSnooxit, ItemBasicDetails item, RecommendationsSuggestions.SuggestedItem suggestion, ImageMetaData imageMetaData, IsSnooxed isAlreadySpoox) {
        mIsAlreadySnooxed = isAlreadySpoox;
        // When the holder already reports snooxed, the view is hidden and the earlier listener,
        // item, suggestion and metadata stay as they were.
        if(mIsAlreadySnooxed.getIsSnooxed()){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            mOnSnooxit = onSnooxit;
            mItem = item;
            mSuggestion = suggestion;
            this.imageMetaData = imageMetaData;
        }
    }
    //endregion

    //region - On Click
    @Override
    public void onClick(View v) {
        // The workaround callback fires first, and it fires even when no OnSnooxit has been set.
        if(clickListenerWorkaround != null){
            clickListenerWorkaround.onClickButtonWorkaround();
        }

        if (mOnSnooxit != null) {
            mOnSnooxit.onSnooxitClick(mItem, mSuggestion, imageMetaData);
        }
    }
    //endregion

    public interface IsSnooxed{
        boolean getIsSnooxed();
        void setSnooxed(boolean snooxed);
    }
}
