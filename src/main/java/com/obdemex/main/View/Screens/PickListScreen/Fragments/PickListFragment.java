/*
 * Shows a list of items passed in through arguments, filters it by the child search fragment's
 * text, and lets the user create a new entry. newInstance packs the items and flags into a Bundle.
 * onActivityCreated reads them, builds the adapter, makes the host activity the pick listener and
 * adds the search fragment. One inflated row acts as the "create new" control. In display mode it
 * stays a header whose text opens an inline edit field. Otherwise, when creation is allowed, each
 * search moves it to the footer and it offers the typed query. New entries are created through
 * createDisplay and then added to the adapter's selection.
 */
package com.obdemex.main.View.Screens.PickListScreen.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.PickListItemInterface;
import com.obdemex.main.Model.Responses.APIResponses.CreateDisplay;
import com.obdemex.main.Model.Responses.ReviewDisplay;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;

import java.util.ArrayList;

/**
 * Shows list of items user can choose from
 */
public class PickListFragment extends BaseListFragment<PickAdapter, PickListItemInterface> implements ActionBarSearchFragment.SearchRequestInterface {

	private static final String ARGS_LIST_ITEMS = "PickListFragment.ARGS_LIST_ITEMS";
	private static final String ARGS_IS_MULTI = "PickListFragment.MULY";
	private static final String ARGS_IS_NEW = "PickListFragment.NEW";
	private static final String ARGS_TYPE_NAME = "PickListFragment.TYPENAME";
	private static final String ARGS_IS_DISPLAY = "PickListFragment.DISPLAY";

	private ArrayList<PickListItemInterface> mItems;
	/**
	 * Rebuilt on each search from mItems, which keeps the full list.
	 */
	private ArrayList<PickListItemInterface> mItemsFilter;

	/**
	 * The same row is used as a header or a footer depending on the mode.
	 */
	private View mCreateNewFooterOrHeader;
	private TextView mCreateNewTextView;
	private EditText mCreateNewEditText;
	private View mCreateNewWrapper;

	private boolean mIsNewAllowed;
	private boolean mIsDisplay;

	/**
	 * Shown while a create request runs; both the success and error callbacks dismiss it.
	 */
	ProgressDialog mPrograssDialog;
	private static final String ARGS_TYPE_ID = "ARGS_TYPE_ID";

	/**
	 * attributeTypeID is stored only when positive, so zero or a negative id leaves the key
	 * absent.
	 */
	public static PickListFragment newInstance(ArrayList<PickListItemInterface> items,
			boolean isNewEnabled, boolean mIsMultiEnabled, long attributeTypeID,
			String typeName, boolean isDisplay) {
		PickListFragment frag = new PickListFragment();
		Bundle args = new Bundle();

		// The list goes into the Bundle as a Serializable, so its elements must be serializable
		// when the arguments are saved.
		args.putSerializable(ARGS_LIST_ITEMS, items);
		args.putBoolean(ARGS_IS_NEW, isNewEnabled);
		args.putBoolean(ARGS_IS_MULTI, mIsMultiEnabled);

		args.putString(ARGS_TYPE_NAME, typeName);
		args.putBoolean(ARGS_IS_DISPLAY, isDisplay);
		if (attributeTypeID > 0)
			args.putLong(ARGS_TYPE_ID, attributeTypeID);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Inflated with no parent, then added as a header and hidden; it becomes visible only in
		// new-allowed or display mode.
		mCreateNewFooterOrHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pick, null);
		((ListView)mList.getRefreshableView()).addHeaderView(mCreateNewFooterOrHeader);
		mCreateNewFooterOrHeader.setVisibility(View.GONE);
		createAdapter();
		if (getArguments() != null && getArguments().containsKey(ARGS_LIST_ITEMS)) {
			// The host activity must implement PickAdapter.OnItemPick, or this cast throws
			// ClassCastException.
			mItems = (ArrayList<PickListItemInterface> ) getArguments().get(ARGS_LIST_ITEMS);
			mAdapter.setOnPickListener((PickAdapter.OnItemPick) getActivity());
			setData(mItems, true);
		}
		// Pull-to-refresh is turned off because the items come from the arguments, not from a
		// reload.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		mIsNewAllowed = getArguments().getBoolean(ARGS_IS_NEW);
		mIsDisplay = getArguments().getBoolean(ARGS_IS_DISPLAY);

		if (mIsNewAllowed) {
			// Only this branch assigns mCreateNewTextView, mCreateNewEditText and
			// mCreateNewWrapper, so display mode also needs isNewEnabled set to true.
			mCreateNewTextView = (TextView) mCreateNewFooterOrHeader.findViewById(R.id.pickListItemText);
			mCreateNewEditText = (EditText) mCreateNewFooterOrHeader.findViewById(R.id.list_item_edit_text);
			mCreateNewWrapper = mCreateNewFooterOrHeader.findViewById(R.id.list_item_pick_wrapper);
			mCreateNewFooterOrHeader.setVisibility(View.VISIBLE);

			mCreateNewFooterOrHeader.findViewById(R.id.pickListIcon).setVisibility(View.GONE);
		}
		if (mIsDisplay) {
			mCreateNewFooterOrHeader.setVisibility(View.VISIBLE);
			spannedTextUtil spanned = new spannedTextUtil();
			// The label joins the "create new display" string in dark text with " +" in orange.
			spanned.append(getResources().getString(R.string.edit_item_create_new_display) , spannedTextUtil.SpannedColor.darkText)
				.append(" +", spannedTextUtil.SpannedColor.orangeText);

			mCreateNewTextView.setText(spanned.getString());
			// Only the text view reacts to the click, not the whole row, and it switches the
			// header into the edit field.
			mCreateNewTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNewDisplayClick();
				}
			});
		}

		// typeName must be non-null; it goes lowercased into the search hint.
		final String searchHint = getString(R.string.pick_list_search_hint, getArguments().getString(ARGS_TYPE_NAME).toLowerCase());
		ActionBarSearchFragment fragmentSearch = ActionBarSearchFragment.newInstance(null, null,  searchHint, 1, true);
		getChildFragmentManager().beginTransaction().add(R.id.pickListSearch, fragmentSearch, "TAG_FRAGMENT_SEARCH").commit();
		fragmentSearch.setOnSearchRequest(this);
	}


	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchResultsListLoadingPlaceHolder;
	}

	@Override
	public PickAdapter createNewAdapter() {
		return new PickAdapter(getActivity(), getArguments().getBoolean(ARGS_IS_NEW), getArguments().getBoolean(ARGS_IS_MULTI));
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_pick_list;
	}

	@Override
	public void onSearchCancel() {
	}

	@Override
	public void onSearchSubmit(String searchQuery) {
		onSearchTyping(searchQuery);
	}

	@Override
	public void onSearchTyping(final String query) {
		mItemsFilter = new ArrayList<PickListItemInterface>();

		// Case-insensitive substring match over the full list. For example, "ap" keeps "Apple" and
		// "Grape", and an empty query keeps every item.
		for (PickListItemInterface curr : mItems)
			if (curr.getDisplayName().toLowerCase().contains(query.toLowerCase()))
				mItemsFilter.add(curr);

		setData(mItemsFilter, true);

		// Outside display mode the row is detached from the footer first, so adding it again below
		// never leaves two copies.
		if (! mIsDisplay)
			((ListView)mList.getRefreshableView()).removeFooterView(mCreateNewFooterOrHeader);

		// Outside display mode, the row moves from header to footer, and its label and click
		// action follow the current query.
		if (mIsNewAllowed && ! mIsDisplay) {
			// If no result exists, that's ok, but we need to add the "create new" view!
			((ListView)mList.getRefreshableView()).removeHeaderView(mCreateNewFooterOrHeader);
			((ListView)mList.getRefreshableView()).addFooterView(mCreateNewFooterOrHeader);
			mCreateNewTextView.setText(getString(R.string.pick_list_create_new, query));

			mCreateNewFooterOrHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNewCreated(query))
						onCreateNew(query);
				}
			});
		}
	}

	/**
	 * Returns true only when the text has non-blank content and no row currently in the adapter
	 * has that display name, ignoring case. For example, "  " gives false, and "apple" gives false
	 * when "Apple" is shown. Since the adapter holds the filtered results, only rows left by the
	 * last search are checked.
	 */
	protected boolean checkNewCreated(String query) {
		if (TextUtils.isEmpty(query) || query.trim().length() == 0)
			return false;

		for(int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).getDisplayName().equalsIgnoreCase(query))
				return false; // if found - report false to the caller!
		}

		return true;
	}

	protected void onNewDisplayClick() {
		mCreateNewEditText.requestFocus();
		showEditText(true);

		mCreateNewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a key-down of the enter key (IME_NULL) creates an entry; returning true
				// consumes every editor action, including those that create nothing.
				if (actionId == EditorInfo.IME_NULL  && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (checkNewCreated(mCreateNewEditText.getText().toString())) {
						onCreateNew(mCreateNewEditText.getText().toString());
						// The edit field closes only after a request starts; a blank or duplicate
						// name leaves it open.
						showEditText(false);
					}
				}

				return true;
			}
		});

	}

	/**
	 * Keeps exactly one of the label wrapper and the edit field visible.
	 */
	protected void showEditText(boolean showEditText) {
		if (! showEditText) {
			mCreateNewWrapper.setVisibility(View.VISIBLE);
			mCreateNewEditText.setVisibility(View.GONE);
		} else {
			mCreateNewWrapper.setVisibility(View.GONE);
			mCreateNewEditText.setVisibility(View.VISIBLE);
			mCreateNewEditText.requestFocus();
		}
	}

	// React to user pressing "Add New" button
	protected void onCreateNew(final String name) {
		mPrograssDialog = ProgressDialog.show(getActivity(), "", getString(R.string.pick_list_create_new_loading));
		ApiAtomicMethods api = new ApiAtomicMethods(getActivity());
		// On success a ReviewDisplay is built locally from the returned id and the typed name, not
		// reloaded from the server.
		api.createDisplay(name, new ApiAtomicMethods.OnAtomicCommandFinished<CreateDisplay.CreateDisplayResponse>() {
			@Override
			public void onAtomicSuccess(CreateDisplay.CreateDisplayResponse result) {
				if(mPrograssDialog!=null)
					mPrograssDialog.dismiss();

				ReviewDisplay disp = new ReviewDisplay();
				disp.displayID = result.DataFields.displayID;
				disp.displayName = name;
				// The new item goes into the selection, not into mItems, so it is highlighted only
				// where a row with that id is shown.
				mAdapter.mSelectedIds.add(disp);
				mAdapter.notifyDataSetChanged();
				// The listener is set only when items were passed in the arguments.
				mAdapter.mOnItemPickListener.onItemPicked(disp, true);
			}

			@Override
			public void onAtomicError(String data) {
				if(mPrograssDialog!=null)
					mPrograssDialog.dismiss();
				((BaseActivity)getActivity()).notifyErrorToUser(data);
			}

			@Override
			public void onAtomicErrorNotLogin() {

			}
		});
	}

	@Override
	protected boolean isFragmentUsingHeaderView() {
		return true;
	}
}
