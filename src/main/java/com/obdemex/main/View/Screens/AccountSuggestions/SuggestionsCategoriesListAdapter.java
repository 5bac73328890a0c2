/*
 * Binds each suggestion category to a row showing its name, an HTML-rendered icon and a horizontal
 * list of its suggested items. Tapping an item opens a progress dialog and asks the API to resolve
 * the suggestion into an item. The result goes to the hosting BaseActivity's obdemexIt. On success
 * the creation flow is chosen from the suggestion type, an API error proceeds with a null item,
 * and a not-logged-in error defers to the activity. Each of the three paths first dismisses the
 * dialog.
 */
package com.obdemex.main.View.Screens.AccountSuggestions;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.SuggestionTypes;
import com.obdemex.main.Model.Responses.APIResponses.GetItemBySuggestion;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Components.HorizontalListView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;

/**
 * One row per category, each holding a horizontal list of its suggestions. A click resolves the
 * suggestion into an item before obdemex-it starts.
 */
public class SuggestionsCategoriesListAdapter extends BaseArrayAdapter<RecommendationsSuggestions.CategoryRecommendations,SuggestionsCategoriesListAdapter.viewHolder> implements OnSnooxit {


    /**
     * The context must be a BaseActivity, or the cast in the constructor fails. Click results are
     * handed to it.
     */
    BaseActivity onObdemexClicked;
    Context ctx ;
    /**
     * Dialog of the current lookup; set by onSnooxitClick and cleared by dismissProgressBar.
     */
    ProgressDialog  mProgress;

    public SuggestionsCategoriesListAdapter(Context context) {
        super(context);
        ctx = context;
        onObdemexClicked = (BaseActivity) context;
    }

    @Override
    protected void setDataToView(viewHolder holder, int position, final RecommendationsSuggestions.CategoryRecommendations data) {

        final RecommendationsSuggestions.CategoryRecommendations currentCategory = getItem(position);
        holder.categoryTitle.setText(currentCategory.category.categoryName);
        // categoryIcon is a string rendered as HTML into the extended text view.
        holder.categoryIcon.setText(Html.fromHtml(currentCategory.category.categoryIcon));
        // A new inner adapter is built on every bind from the category's current suggestedItems,
        // so removals made elsewhere show once the row is rebound.
        final SuggestionsItemsAdapter adapter = new SuggestionsItemsAdapter(ctx);

        for (RecommendationsSuggestions.SuggestedItem s: currentCategory.suggestedItems)
            adapter.add(s);

        holder.suggestionsList.setAdapter(adapter);
        holder.suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // The click passes no item, only the suggestion and metadata whose urlToShow is
                // the suggestion's image.
                ImageMetaData imageData =new ImageMetaData();
                RecommendationsSuggestions.SuggestedItem s =adapter.getItem(position);
                imageData.urlToShow = s.Image;
                onSnooxitClick(null,s,imageData);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    protected viewHolder createViewHolder(View viewToExtract) {
        viewHolder holder = new viewHolder();
        holder.categoryTitle = (TextView)viewToExtract.findViewById(R.id.listItemCategoryTitle);
        holder.categoryIcon =(TextViewExtended)viewToExtract.findViewById(R.id.listItemCategoryImage);
        holder.suggestionsList =((HorizontalListView)viewToExtract.findViewById(R.id.suggestionsList));
        return holder;
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.list_item_suggestions_category;
    }

    /**
     * Caches the three row views, looked up once in createViewHolder.
     */
    public class viewHolder {
        public TextView categoryTitle;
        public TextViewExtended categoryIcon;
        public HorizontalListView suggestionsList;
    }

    @Override
    public void onSnooxitClick(final ItemBasicDetails item, final RecommendationsSuggestions.SuggestedItem suggestion, final ImageMetaData meta) {

        // Shows an empty-titled dialog with the text Loading while the lookup runs.
        mProgress = ProgressDialog.show(ctx, "", "Loading");
        // The lookup sends the suggestion's id, type, category id and title.
        new ApiAtomicMethods(ctx).getItemBySuggestion(suggestion.ItemID, suggestion.SuggestionType, suggestion.CategoryID,suggestion.Title ,new ApiAtomicMethods.OnAtomicCommandFinished<GetItemBySuggestion.GetItemBySuggestionResponse>() {
            @Override
            public void onAtomicSuccess(GetItemBySuggestion.GetItemBySuggestionResponse result) {

                dismissProgressBar();
                EditItemActivity.CreationFlowId creation;
                // Only the Internal type code maps to InternalSuggestion; every other code is
                // treated as external.
                if (suggestion.SuggestionType == SuggestionTypes.Internal.code())
                    creation =  EditItemActivity.CreationFlowId.InternalSuggestion;
                else
                    creation =  EditItemActivity.CreationFlowId.ExternalSuggestion;

                // Passes the resolved item details and its source type, with the remaining
                // arguments fixed at null and false.
                onObdemexClicked.obdemexIt(result.DataFields.itemBasicDetails,suggestion,meta,creation, result.DataFields.itemSourceTypeAPI, null,false);
            }

            @Override
            public void onAtomicError(String data) {

                dismissProgressBar();
                // On error obdemex-it still proceeds with a null item, always in the internal
                // suggestion flow.
                onObdemexClicked.obdemexIt(null, suggestion, meta, EditItemActivity.CreationFlowId.InternalSuggestion, null, null,false);
            }

            @Override
            public void onAtomicErrorNotLogin() {
              dismissProgressBar();
              // No obdemex-it runs here; the activity handles the not-logged-in case with false,
              // as the activity's bottom panel does.
              onObdemexClicked.handleUserNotLoggedIn(false);
            }
        });
    }

    void dismissProgressBar()
    {
        // Checks for null and isShowing. Nulling the field makes later calls do nothing until a
        // new dialog is shown.
        if (mProgress!=null && mProgress.isShowing())
        {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
