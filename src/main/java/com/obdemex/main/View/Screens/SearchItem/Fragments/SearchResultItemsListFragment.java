/*
 * Shows search results in a list whose rows are filled by an inner adapter. newInstance passes the
 * items, an image flag and a footer flag through the arguments. onActivityCreated applies them,
 * fills the list and sends taps to the host activity through SearchItemClickInterface. The image
 * flag is kept across recreation in saved state and is read each time a row is filled, so
 * refreshSerachItemsFragment must be called after displayItemImages for the change to show.
 */
package com.obdemex.main.View.Screens.SearchItem.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.SearchResultItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListFragment;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.TextViewExtended;

import java.util.ArrayList;
import java.util.List;

public class SearchResultItemsListFragment extends BaseDynamicListFragment<SearchResultItemsListFragment.SearchResultItemsAdapter, SearchResultItem> {

    public static SearchResultItemsListFragment newInstance(ArrayList<SearchResultItem> items, boolean displayImages, boolean setFooter) {
        SearchResultItemsListFragment fragment = new SearchResultItemsListFragment();
        Bundle bund = new Bundle();
        bund.putSerializable(ARGS_ITEMS, items);
        bund.putBoolean(ARGS_DISPLAY_IMAGES, displayImages);
        bund.putBoolean(ARGS_SET_FOOTER, setFooter);
        fragment.setArguments(bund);
        return fragment;
    }

    private static final String ARGS_ITEMS = "ARGS_ITEMS";
    private static final String ARGS_DISPLAY_IMAGES = "ARGS_DISPLAY_IMAGES";
    private static final String ARGS_SET_FOOTER = "ARGS_SET_FOOTER";
    /**
     * The saved-state key is separate from the argument key and is read back in onActivityCreated.
     */
    private static final String STATE_TO_DISPLAY_IMAGES = "STATE_TO_DISPLAY_IMAGES";
    /**
     * Read every time a row is filled, so a change shows only after the rows are filled again.
     */
    private boolean mToDisplayImages;
    private SearchItemClickInterface mSearchItemClick;

    public SearchResultItemsListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement SearchItemClickInterface. The cast runs once here, so a
        // wrong host fails when the fragment is created rather than on the first tap.
        mSearchItemClick = ((SearchItemClickInterface) getActivity());
        // The saved value is read first, but newInstance always stores ARGS_DISPLAY_IMAGES, so the
        // argument then replaces it. The saved value only lasts for a fragment made without that
        // argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TO_DISPLAY_IMAGES)) {
            mToDisplayImages = savedInstanceState.getBoolean(STATE_TO_DISPLAY_IMAGES);
        }
        if (getArguments() != null && getArguments().containsKey(ARGS_DISPLAY_IMAGES))
            displayItemImages(getArguments().getBoolean(ARGS_DISPLAY_IMAGES));

        if (getArguments() != null && getArguments().containsKey(ARGS_SET_FOOTER))
            setFooterStatus(false, getArguments().getBoolean(ARGS_SET_FOOTER));

        // Without items in the arguments the list stays empty here and keeps the base refresh
        // mode. With items, refresh is turned off before they are set.
        if (getArguments() != null && getArguments().containsKey(ARGS_ITEMS)) {
            List<SearchResultItem> availableitems = (List<SearchResultItem>) getArguments().get(ARGS_ITEMS);
            Loger.d("SI PAGING", " GOT : " + availableitems.size());
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
            super.setData(availableitems, true);
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position 1 maps to adapter item 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchItemClick.OnSearchItemClick(mAdapter.getItem(position - 1));
            }
        });
    }

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.searchResultsListLoadingPlaceHolder;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_search_result_items;
    }

    @Override
    public SearchResultItemsListFragment.SearchResultItemsAdapter createNewAdapter() {
        // The adapter gets the application context. Row filling still reaches the activity through
        // getActivity() for the distance view.
        return new SearchResultItemsAdapter(getActivity().getApplicationContext());
    }

    public void displayItemImages(boolean toDisplay) {
        mToDisplayImages = toDisplay;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_TO_DISPLAY_IMAGES, mToDisplayImages);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills list_item_search_result_item rows. createViewHolder looks up each row's views once,
     * and setDataToView fills them from fullItem.item every time the row is shown.
     */
    class SearchResultItemsAdapter extends BaseArrayAdapter<SearchResultItem, SearchResultItemsAdapter.ViewHolder> {

        public SearchResultItemsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(final ViewHolder holder, int postion, SearchResultItem fullItem) {
            ItemBasicDetails data = fullItem.item;

            // When images are off, the whole container is hidden and no image is loaded.
            if (mToDisplayImages) {
                mImageLoader.load(data.imageURL, holder.itemImage);
                holder.itemImage.setVisibility(View.VISIBLE);
                holder.itemImageContainer.setVisibility(View.VISIBLE);
            } else {
                holder.itemImageContainer.setVisibility(View.GONE);
            }

            // The distance view works from the item's coordinates together with the host activity,
            // cast to BaseActivity.
            holder.distance.setDistance(data.itemLatitude, data.itemLongitude, ((BaseActivity) getActivity()));
            holder.title.setText(data.itemTitle);

            // The null check is on itemAddress, while the text shown comes from getAddress().
            if (data.itemAddress != null) {
                holder.address.setText(data.getAddress());
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.address.setVisibility(View.GONE);
            }

            if (data != null && data.itemCategory != null) {
                holder.categoryName.setVisibility(View.VISIBLE);
                holder.categoryName.setText(data.itemCategory.categoryName);
            } else {
                holder.categoryName.setVisibility(View.GONE);

            }

            // Zero shows the searchItemsBeTheFirst text. Any other count is joined to
            // searchItemsRecommendedThis; for example, 5 gives "5" followed by that text with no
            // space added.
            if (data.totalRecommendations == 0)
                holder.recommendationNumber.setText(getString(R.string.searchItemsBeTheFirst));
            else
                holder.recommendationNumber.setText(String.valueOf(String.valueOf(data.totalRecommendations) + getString(R.string.searchItemsRecommendedThis)));

            if (data != null) {
                // Starts from the category_missing_icon string and uses the category's icon only
                // when a category exists and its icon is not empty. The chosen string is parsed
                // with Html.fromHtml before it is set on the icon view.
                String catIcon = getString(R.string.category_missing_icon);
                if (data.itemCategory != null && !TextUtils.isEmpty(data.itemCategory.categoryIcon)) catIcon = data.itemCategory.categoryIcon;
                holder.categoryIconFont.setText(Html.fromHtml(catIcon));
            }
        }

        @Override
        protected ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.address = (TextView) v.findViewById(R.id.searchResultItemAddress);
            holder.distance = (DistanceView) v.findViewById(R.id.searchResultItemDistance);
            holder.categoryIconFont = (TextViewExtended) v.findViewById(R.id.searchResultItemCategoryIconFont);
            holder.categoryName = (TextView) v.findViewById(R.id.searchResultItemCategoryText);
            holder.itemImage = (ExtendedImageView) v.findViewById(R.id.searchResultItemImage);
            holder.itemImageContainer = (ViewGroup) v.findViewById(R.id.searchResultItemImageContainer);
            holder.recommendationNumber = (TextView) v.findViewById(R.id.searchResultItemRecommendationNumberText);
            holder.title = (TextView) v.findViewById(R.id.searchResultItemTitle);
            return holder;
        }

        @Override
        protected int getItemLayout(int postion) {
            return R.layout.list_item_search_result_item;
        }

        /**
         * Holds the views of one row, looked up once by createViewHolder so later fills skip
         * findViewById.
         */
        private class ViewHolder {
            TextView address;
            DistanceView distance;
            TextView title;
            ExtendedImageView itemImage;
            TextViewExtended categoryIconFont;
            TextView categoryName;
            TextView recommendationNumber;
            ViewGroup itemImageContainer;
        }
    }

    public interface SearchItemClickInterface {
        void OnSearchItemClick(SearchResultItem item);

    }

    /**
     * Fills the visible rows again, for example so a changed mToDisplayImages takes effect. Does
     * nothing before the adapter exists.
     */
    public void refreshSerachItemsFragment() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }
}
