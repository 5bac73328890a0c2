/*
 * Adds a separate header row, built from an icon and name argument, above the category list. The
 * header and the list rows share one highlight: a header tap selects the header and clears the row
 * selection, and a row tap runs the clearSelectedHeader override, which unselects the header.
 * Header taps are reported to the parent fragment, which must implement OnHeaderCategoryClick.
 */
package com.obdemex.main.View.SharedFragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.R;

import java.io.Serializable;
import java.util.List;

public class CategoryListWithHeaderFragment extends CategoryListFragment {

	private static final String	ARGS_HEADER_ICON	= "CategoryListWithHeaderFragment.ARGS_HEADER_ICON";
	private static final String	ARGS_HEADER_ID	= "CategoryListWithHeaderFragment.ARGS_HEADER_ID";
	private static final String	ARGS_HEADER_NAME	= "CategoryListWithHeaderFragment.ARGS_HEADER_NAME";
	protected OnHeaderCategoryClick	mOnHeaderCategoryItemClick;
	private TextView mCategoryImage;
	private TextView mCategoryText;

	public static CategoryListWithHeaderFragment newInstance(List<ItemCategory> categoryList, String headerIcon, String headerName) {
		CategoryListWithHeaderFragment categoryFragment = new CategoryListWithHeaderFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARGS_CATEGORY_LIST, (Serializable) categoryList);
		args.putString(ARGS_HEADER_ICON, headerIcon);
		args.putString(ARGS_HEADER_NAME, headerName);
		categoryFragment.setArguments(args);

		return categoryFragment;
	}

	public interface OnHeaderCategoryClick {

		public void onHeaderCategoryItemClick();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener is the parent fragment, not the activity, so this fragment must be
			// nested inside a fragment that implements the interface.
			mOnHeaderCategoryItemClick = (OnHeaderCategoryClick) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// With a parent given, inflate attaches the row and returns the placeholder itself, so
		// getChildAt(0) picks out the new row as long as the placeholder starts empty.
		View inflated = inflater.inflate(R.layout.list_item_category, (ViewGroup) getView().findViewById(R.id.categoriesHeaderPlaceholder));
		inflated = (ViewGroup) ((ViewGroup) inflated).getChildAt(0);
		mCategoryText = (TextView) inflated.findViewById(R.id.listItemCategoryText);
		mCategoryText.setText(args.getString(ARGS_HEADER_NAME));
		mCategoryText.setSingleLine();
		mCategoryImage = (TextView) inflated.findViewById(R.id.listItemCategoryImageFont);
		mCategoryImage.setText(args.getString(ARGS_HEADER_ICON));
		// The header starts out selected and the list highlight is reset, so the header is the
		// initial choice.
		mCategoryImage.setSelected(true);
		mCategoryText.setSelected(true);
		clearSelectedRow();
		inflated.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCategoryImage.setSelected(true);
				mCategoryText.setSelected(true);
				// Clearing the list highlight keeps a single selection across the header and the
				// rows.
				clearSelectedRow();
				mOnHeaderCategoryItemClick.onHeaderCategoryItemClick();
			}
		});
	}

	@Override
	protected void clearSelectedHeader(){
		super.clearSelectedHeader();
		mCategoryImage.setSelected(false);
		mCategoryText.setSelected(false);
	}
}
