/*
 * Lets the user pick an item to recommend inside a conversation and hands it back to the calling
 * screen as an InlineItem. An item with a nonzero itemID is returned at once. Any other item goes
 * through a chain of steps: category selection when it has none, then a picture step, then a
 * center-crop calculation and an API call that creates the recommendation. The item is then
 * returned carrying the new recommendation ID. mItem holds the item being built across these steps
 * and is kept in instance state, while the conversation ID and the already-selected list come from
 * the launching intent's extras.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.AsyncResultInterface;
import com.obdemex.main.Control.ImageDownloader;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.ItemSourceType;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.AddRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.InlineItem;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Conversation.Fragments.ChooseRecommendationFragment;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;

import java.util.ArrayList;

public class ChooseRecommendationActivity extends BaseActivity implements BaseFragment.DataLinkInterface, ChooseRecommendationFragment.onItemSelected
{
    public static final String INTENT_ALREADY_SELECTED="ChooseRecommendationActivity.INTENT_ALREADY_SELECTED";
    public static final String INTENT_CONVERSATION_ID="ChooseRecommendationActivity.INTENT_CONVERSATION_ID";
    public static final String INTENT_RETURN_SELECTED_RECOMMENDATION="ChooseRecommendationActivity.INTENT_RETURN_SELECTED_RECOMMENDATION";
    private static final String RESTORE_ITEM="ChooseRecommendationActivity.RESTORE_ITEM";
    /**
     * The item being built through the category, picture and crop steps. It is null until
     * itemSelected or newItemSelected sets it, and onActivityResult dereferences it, so it must
     * survive recreation through RESTORE_ITEM.
     */
    InlineItem mItem;

    private static final String TAG_FRAGMENT_RECOMMENDATIONS="ChooseRecommendationActivity.TAG_FRAGMENT_RECOMMENDATIONS";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restored before anything else so that a category or picture result arriving after the
        // activity was recreated still finds the item it belongs to.
        if(savedInstanceState!=null && savedInstanceState.containsKey(RESTORE_ITEM))
            mItem=(InlineItem)savedInstanceState.getSerializable(RESTORE_ITEM);

        // A new fragment is built on every create but added only when none with the tag exists, so
        // after recreation the restored fragment stays and this instance is discarded. The intent
        // must carry extras, or getExtras() returns null here.
        ChooseRecommendationFragment reco=
                ChooseRecommendationFragment.newInstance((ArrayList)getIntent().getExtras().getSerializable(INTENT_ALREADY_SELECTED));

        if(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_RECOMMENDATIONS)==null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentRecommendationsList,reco,TAG_FRAGMENT_RECOMMENDATIONS).commit();
    }

    @Override
    protected boolean isBehindViewEnabled()
    {
        return false;
    }

    @Override
    protected boolean isLocationServiceNeeded()
    {
        return false;
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow()
    {
        return false;
    }

    @Override
    public int getActivityLayout()
    {
        return R.layout.activity_choose_recommendation;
    }

    @Override
    protected Bundle getActionBarBundle()
    {
        Bundle bund=super.getActionBarBundle();
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT",getString(R.string.questionResponseChooseRecommendationHeadline));
        return bund;
    }

    @Override
    public void restartData()
    {

    }

    @Override
    public void itemSelected(InlineItem item)
    {
        // A zero itemID takes the creation path, and any other ID is returned unchanged. For
        // example, itemID 42 finishes immediately, while itemID 0 with categoryID 0 opens category
        // selection first.
        if(item.item.itemID==0)
        {
            mItem=item;
            if(item.item.itemCategory==null || item.item.itemCategory.categoryID==0)
                selectCategory();
            else
            {
                mItem.item.itemCategory=item.item.itemCategory;
                choosePicture(item);
            }
        }
        else
            setResltAndFinish(item);

    }

    private void choosePicture(InlineItem item)
    {
        // Passes the item, its API source type and the FromInlineItem flow id; the picture result
        // comes back in onActivityResult under NEW_RECOMMENDATION_PICTURE_SELECTION.
        obdemexIt(item.item, null, null, EditItemActivity.CreationFlowId.FromInlineItem,item.itemSourceTypeAPI,null, true);
    }

    @Override
    public void newItemSelected(String itemTitle)
    {
       // A typed title becomes a manual item with no image; since it never has a category, it
       // always goes to category selection next.
       mItem=new InlineItem();
       mItem.item=new ItemBasicDetails();
        mItem.item.itemTitle = itemTitle;
        mItem.item.isImageExists=false;
        mItem.item.itemSourceTypeID=ItemSourceType.Manual.code;
        selectCategory();
    }

    private void selectCategory()
    {
        Intent chooseCategory=new Intent(this, ChooseCategoryActivity.class);
        // The enum's ordinal is the request code, and onActivityResult compares against the same
        // ordinal, so reordering reqCodes changes both sides together.
        startActivityForResult(chooseCategory,reqCodes.NEW_RECOMMENDATION_CATEGORY_SELECTION.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK fall through untouched, leaving mItem as it was and this
        // screen open.
        if(requestCode==reqCodes.NEW_RECOMMENDATION_CATEGORY_SELECTION.ordinal() && resultCode==RESULT_OK)
        {
            // This extra key must match the one the category screen puts in its result.
            mItem.item.itemCategory=(ItemCategory)data.getExtras().getSerializable("ChooseRecommendationActivity.INTENT_SELECTED_CATEGORY");
            choosePicture(mItem);
        }
        else if (requestCode==reqCodes.NEW_RECOMMENDATION_PICTURE_SELECTION.ordinal() && resultCode==RESULT_OK)
        {
            showProgressDialog(getString(R.string.questionResponseSendingRecommendation));
            mItem.item.imageURL = data.getExtras().getString("BaseActivity.INTENT_SELECTED_PICTURE_URL");

            // When sizes are supplied they are read as [height, width] and used directly;
            // otherwise the image is downloaded just to measure it.
            if (data.getExtras().containsKey("BaseActivity.INTENT_SELECTED_PICTURE_SIZES")) {
                ArrayList<Integer> sizes = (ArrayList) data.getExtras().getSerializable("BaseActivity.INTENT_SELECTED_PICTURE_SIZES");
                cropAndAdd(sizes.get(0), sizes.get(1));
            } else {
                downloadImageCropAndAdd(mItem.item.imageURL);
            }
        }
    }

    private void downloadImageCropAndAdd(String imageUrl)
    {
        AsyncResultInterface downloadCallback=new AsyncResultInterface()
        {
            @Override
            public void onResult(Bitmap bmp)
            {
                // A null or zero-sized bitmap counts as a failure: the progress dialog is closed,
                // a toast is shown and the screen stays open.
                if(bmp !=null && bmp.getHeight()!=0 && bmp.getWidth()!=0)
                    cropAndAdd(bmp.getHeight(),bmp.getWidth());
                else
                {
                    dismissPrograssDialog();
                    Toast.makeText(ChooseRecommendationActivity.this,"Failed to fetch image",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(Integer progress)
            {

            }
        };

        new ImageDownloader(downloadCallback).execute(imageUrl);
    }

    private void cropAndAdd(int height,int width)
    {
        // Target aspect ratio from the app keys, height over width. For example, 300 and 400 give
        // 0.75. Float.valueOf throws NumberFormatException if either value is not numeric.
        float ratio= Float.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_HEIGHT))/
                     Float.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_WIDTH));

        ReqCropData cropData= ObdemexApplication.getCenterCropData(height,width,ratio);

        addRecommendation(cropData);
    }

    private void addRecommendation(ReqCropData cropDetails)
    {
        ItemBasicDetails i = mItem.item;

        com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation r = new ReqSendNewRecommendation();
        // Marks the request as inline and ties it to the conversation from the intent; getLong
        // yields 0 if that extra is absent.
        r.recommendationData.IsInLineRecommendation = true;
        r.favoriteCreationFlow = EditItemActivity.CreationFlowId.FromInlineItem.code;
        r.recommendationData.inLineConversationID = getIntent().getExtras().getLong(INTENT_CONVERSATION_ID);
        r.itemData.itemURL.websiteTypeID=0;

        // Both paths that reach this point have set itemCategory first, so it is non-null here.
        r.itemData.categoryID = i.itemCategory.categoryID;
        r.itemData.itemSourceIdentifier = i.itemSourceIdentifier;
        r.itemData.itemSourceTypeID = i.itemSourceTypeID;
        r.itemData.title = Tools.EncodeString(i.itemTitle);
        r.recommendationData.imageURL = Tools.EncodeString(i.imageURL);
        r.recommendationData.cropData = cropDetails;
        String requestString = new GsonBuilder().disableHtmlEscaping().create().toJson(r);
        Loger.d("ADD", requestString);

        new ApiAtomicMethods(this).addNewRecommendation(requestString
            , new ApiAtomicMethods.OnAtomicCommandFinished<AddRecommendation.AddRecommendationResponse>()
            {
                @Override
                public void onAtomicSuccess(AddRecommendation.AddRecommendationResponse result)
                {
                    Loger.d("ADD", "success : " + result.DataFields.recommendationID);
                    dismissPrograssDialog();
                    // The server's recommendation ID is stored on the item before it is returned,
                    // so the caller receives the created recommendation.
                    mItem.fromRecommendationID = result.DataFields.recommendationID;
                    setResltAndFinish(mItem);

                }

                @Override
                public void onAtomicErrorNotLogin()
                {
                    // Only the dialog is closed here; the screen stays open with mItem intact.
                    Loger.d("ADD", "not login");
                    dismissPrograssDialog();

                }

                @Override
                public void onAtomicError(String data)
                {
                    Loger.d("ADD", "error : " + data);
                    dismissPrograssDialog();
                    Toast.makeText(ChooseRecommendationActivity.this, "error oops..", Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void setResltAndFinish(InlineItem item)
    {
        Intent resultItemIntent = new Intent();
        // The caller reads the item under INTENT_RETURN_SELECTED_RECOMMENDATION with RESULT_OK.
        resultItemIntent.putExtra(INTENT_RETURN_SELECTED_RECOMMENDATION, item);
        setResult(RESULT_OK, resultItemIntent);
        finish();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stored only when an item is in progress, which matches the containsKey check in
        // onCreate.
        if(mItem!=null)
            outState.putSerializable(RESTORE_ITEM,mItem);

        super.onSaveInstanceState(outState);
    }
}
