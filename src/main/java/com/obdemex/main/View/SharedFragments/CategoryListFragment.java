/*
 * Shows a fixed, non-refreshable list of categories passed in as a serialized list argument, with
 * one row highlighted at a time. A row tap stores the chosen index in selectedRow, redraws the
 * adapter so only that row is drawn selected, passes the category to the registered listener, and
 * then calls the clearSelectedHeader hook for subclasses. An optional header category, set before
 * onActivityCreated, is put in front of the list.
 */
package com.obdemex.main.View.SharedFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.Components.TextViewExtended;

import java.io.Serializable;
import java.util.List;

public class CategoryListFragment extends BaseListFragment<CategoryListFragment.CategoryAdapter, ItemCategory> {

	protected static final String	ARGS_CATEGORY_LIST	= "ARGS_CATEGORY_LIST";
	protected OnCategoryItemClick	mOnCategoryItemClick;
	/**
	 * -1 means no row is highlighted; otherwise it is an adapter index compared against each
	 * position in setDataToView.
	 */
	public int selectedRow = -1;
	private ItemCategory mHeaderCat;

	public static CategoryListFragment newInstance(List<ItemCategory> categoryList) {
		CategoryListFragment categoryFragment = new CategoryListFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARGS_CATEGORY_LIST, (Serializable) categoryList);
		categoryFragment.setArguments(args);

		return categoryFragment;
	}

	public interface OnCategoryItemClick {
		public void onCategoryItemClick(ItemCategory category);
	}

	public void setOnCategoryItemClick(OnCategoryItemClick listener) {
		mOnCategoryItemClick = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Example: a tap at list position 3 sets selectedRow to 2, and the redraw marks adapter
		// row 2 selected and clears the old highlight.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int pos, long id) {
				// The list position is offset by one against the adapter position
				selectedRow= pos - 1;
				mAdapter.notifyDataSetChanged();
				ItemCategory category = mAdapter.getItem(pos - 1);
				// The listener is called without a check, so setOnCategoryItemClick must run
				// before any row can be tapped.
				mOnCategoryItemClick.onCategoryItemClick(category);
				clearSelectedHeader();
			}

		});
		// setHeaderCategory has an effect only if called before this point, where the header
		// becomes the first row.
		List<ItemCategory> categoryList = ((List<ItemCategory>) getArguments().getSerializable(ARGS_CATEGORY_LIST));
		if(mHeaderCat != null){
			categoryList.add(0, mHeaderCat);
		}
		super.getVerticalList().setMode(PullToRefreshBase.Mode.DISABLED);
		setData(categoryList, false);
	}

	protected void setHeaderCategory(ItemCategory headerCat) {
		mHeaderCat = headerCat;
	}

	/**
	 * Empty hook run after every row tap, so a subclass can drop its own header highlight.
	 */
	protected void clearSelectedHeader(){
		
	}

	@Override
	protected int getLoadingFragmentResId() {
		return 0;
	}

	/**
	 * Resets the highlight and redraws, leaving every row unselected.
	 */
	protected void clearSelectedRow() {
		selectedRow = -1;
        mAdapter.notifyDataSetChanged();
	}

	@Override
	public CategoryAdapter createNewAdapter() {
		return new CategoryAdapter(getActivity());
	}

	public class CategoryAdapter extends BaseArrayAdapter<ItemCategory, CategoryAdapter.ViewHolder> {

		public CategoryAdapter(Context context) {
			super(context);
		}

		@Override
		protected void setDataToView(ViewHolder vh, int position, ItemCategory data) {
            // Both the icon and the name take the selected state, so the highlight covers the
            // whole row.
            if(position==selectedRow){
            	vh.imageFont.setSelected(true);
            	vh.name.setSelected(true);
            }
            else{
            	vh.imageFont.setSelected(false);
            	vh.name.setSelected(false);
            }
			// The fallback icon is written back into the item, so later redraws skip this check.
			if(TextUtils.isEmpty(data.categoryIcon)){
				data.categoryIcon = getString(R.string.category_missing_icon);
			}
			vh.imageFont.setText(Html.fromHtml(data.categoryIcon));
			vh.name.setText(data.categoryName);

		}

		@Override
		protected ViewHolder createViewHolder(View viewToExtract) {
			ViewHolder holder = new ViewHolder();
			holder.imageFont = (TextViewExtended) viewToExtract.findViewById(R.id.listItemCategoryImageFont);
			holder.name = (TextView) viewToExtract.findViewById(R.id.listItemCategoryText);
			return holder;
		}

		public class ViewHolder {
			TextViewExtended imageFont;
			TextView name;
		}

		@Override
		protected int getItemLayout(int position) {
			return R.layout.list_item_category;
		}
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_list_categories;
	}
}
