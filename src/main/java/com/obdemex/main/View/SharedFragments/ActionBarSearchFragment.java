/*
 * Shows a search bar with a text field, a clear icon and two optional side buttons, and reports
 * typing, submit and cancel to one registered SearchRequestInterface. newInstance stores the
 * start-up options as arguments, and onActivityCreated reads them back, wires every listener and
 * applies the initial layout state. setSearchBarLayout moves the bar between idle, tapped and
 * results looks by swapping backgrounds and visibilities. The layout methods all go through
 * getView(), so they work only once the view has been created.
 */
package com.obdemex.main.View.SharedFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;

public class ActionBarSearchFragment extends BaseFragment {

	public static final String					ARGUMENT_LEFT_BUTTON_DRAWABLE		= "ActionBarSearchFragment.left_button_draw";
	public static final String					ARGUMENT_RIGHT_BUTTON_DRAWABLE		= "ActionBarSearchFragment.right_button_draw";
	public static final String					ARGUMENT_SEARCH_HINT			    = "ActionBarSearchFragment.search_hint";
	public static final String					ARGUMENT_SHADOW_PANEL			    = "ActionBarSearchFragment.ARGUMENT_SHADOW_PANEL";
	/**
	 * setSearchBarLayout acts only on these three values; any other int leaves every view as it
	 * was.
	 */
	public static final int						SEARCH_BAR_STATE_IDLE				= 1;
	public static final int						SEARCH_BAR_STATE_TAPPED				= 2;
	public static final int						SEARCH_BAR_STATE_RESULTS			= 3;
	/**
	 * Written with putSerializable but read back with getInt, which works because the value is a
	 * boxed Integer.
	 */
	public static final String					INITIAL_LAYOUT_STATE			    = "ActionBarSearchFragment.initial_state";
	private OnLeftButtonClick					mLeftButtonClickListener;
	private OnRightButtonClick					mRightButtonClickListener;
	private SearchRequestInterface	            mSearchListener;
	protected EditText						    mSearchField;
	private ImageButton							mClearField;
	/**
	 * Read from the arguments in onActivityCreated; in the tapped and results states it picks the
	 * shaded panel background over a transparent one.
	 */
	private Boolean								mShadowPanel;

	public interface SearchRequestInterface {
		public void onSearchSubmit(String query);

		public void onSearchTyping(String query);

		public void onSearchCancel();
	}

	/**
	 * The shadow flag and initial state are always stored, so a fragment built here never has an
	 * empty Bundle and the argument branch in onActivityCreated always runs. A null button id or
	 * hint is left out of the Bundle, and the layout's own default stays in place.
	 */
	public static ActionBarSearchFragment newInstance(Integer leftButtonResourceId, Integer rightButtonResourceId, String hint, int InitialState,Boolean ShadowPanel) {
		ActionBarSearchFragment action = new ActionBarSearchFragment();

		Bundle args = new Bundle();
		args.putBoolean(ARGUMENT_SHADOW_PANEL, ShadowPanel);
		args.putSerializable(INITIAL_LAYOUT_STATE, InitialState);
		if (leftButtonResourceId != null) {
			args.putSerializable(ARGUMENT_LEFT_BUTTON_DRAWABLE, leftButtonResourceId);
		}
		if (rightButtonResourceId != null) {
			args.putSerializable(ARGUMENT_RIGHT_BUTTON_DRAWABLE, rightButtonResourceId);
		}
		if (hint != null) {
			args.putSerializable(ARGUMENT_SEARCH_HINT, hint);
		}
		action.setArguments(args);

		return action;
	}

	public void setOnSearchRequest(SearchRequestInterface listener) {
		mSearchListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSearchField = (EditText) getView().findViewById(R.id.actionBarSearchSearchField);
		mClearField = (ImageButton) getView().findViewById(R.id.clearIcon);
		
		mShadowPanel =getArguments().getBoolean(ARGUMENT_SHADOW_PANEL);
		mClearField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher below, so the listener gets
				// onSearchTyping("") before onSearchCancel.
				mSearchField.setText("");
				if (mSearchListener != null) {
					mSearchListener.onSearchCancel();
				}
			}
		});
		mSearchField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSearchBarLayout(ActionBarSearchFragment.SEARCH_BAR_STATE_TAPPED);
			}
		});

		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false when nothing was submitted leaves the keyboard's default
				// handling of the action in place.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mSearchListener != null) {
						// A query made only of whitespace is cleared instead of submitted
						if (!mSearchField.getText().toString().trim().equals("")
								|| mSearchField.getText().toString().length() <= 0) {
							mSearchListener.onSearchSubmit(mSearchField.getText().toString());
							// The keyboard is hidden only after a real submit, so the results can
							// be seen.
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
							handled = true;
						} else {
							mSearchField.setText("");
						}
					}
				}
				return handled;
			}
		});

		mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSearchListener != null) {
					// Fires after every change, including setText calls from the clear icon, the
					// idle state and setSearchQuery, not only keystrokes.
					mSearchListener.onSearchTyping(s != null ? s.toString() : null);
				}
			}
		});

		if (getArguments() != null && !getArguments().isEmpty()) {
			// The state is applied before the hint and drawables. The drawable setters change only
			// backgrounds, so buttons hidden by the idle state stay hidden.
			this.setSearchBarLayout(getArguments().getInt(INITIAL_LAYOUT_STATE));
			if (getArguments().containsKey(ARGUMENT_SEARCH_HINT)) {
				mSearchField.setHint(getArguments().getString(ARGUMENT_SEARCH_HINT));
			}
			if (getArguments().containsKey(ARGUMENT_LEFT_BUTTON_DRAWABLE)) {
				setLeftDrawble(getArguments().getInt(ARGUMENT_LEFT_BUTTON_DRAWABLE));
			}
			if (getArguments().containsKey(ARGUMENT_RIGHT_BUTTON_DRAWABLE)) {
				setRightDrawble(getArguments().getInt(ARGUMENT_RIGHT_BUTTON_DRAWABLE));
			}
		}
		getView().findViewById(R.id.actionBarSearchLeftButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLeftButtonClickListener != null) {
					mLeftButtonClickListener.onLeftButtonClick();
				}
			}
		});

		getView().findViewById(R.id.actionBarSearchRightButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRightButtonClickListener != null) {
					mRightButtonClickListener.onRightButtonClick();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(getFragmentLayout(), container, false);
		mSearchField = (EditText) view.findViewById(R.id.actionBarSearchSearchField);
		mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v).setHint("");
				}
			}
		});
		return view;
	}

	/**
	 * Idle clears the text, which reaches the listener as onSearchTyping(""), and hides both
	 * buttons and the clear icon. Tapped shows the clear icon and leaves the buttons as they were.
	 * Results hides both buttons and shows the clear icon.
	 */
	public void setSearchBarLayout(int searchBarState) {
		switch (searchBarState) {
			case SEARCH_BAR_STATE_IDLE:
				setRightButtonVisibility(View.GONE);
				setLeftButtonVisibility(View.GONE);
				mSearchField.setText("");
				getView().findViewById(R.id.searchBarPanel).setBackgroundResource(R.drawable.search_bg_240);
				((ImageView) getView().findViewById(R.id.searchBarShadow)).setImageResource(android.R.color.transparent);
				getView().findViewById(R.id.searchBarShadow).setBackgroundResource(R.drawable.search_bg_shadow_240);
				getView().findViewById(R.id.actionBarSearchSearchField).setBackgroundResource(R.drawable.search_placeholder_240);
				getView().findViewById(R.id.clearIcon).setVisibility(View.GONE);
				break;
			case SEARCH_BAR_STATE_TAPPED:
				if(mShadowPanel)
					getView().findViewById(R.id.searchBarPanel).setBackgroundResource(R.drawable.search_tapped_bg_240);
				else
					getView().findViewById(R.id.searchBarPanel).setBackgroundResource(android.R.color.transparent);	
				((ImageView) getView().findViewById(R.id.searchBarShadow)).setImageResource(android.R.color.transparent);
				getView().findViewById(R.id.searchBarShadow).setBackgroundResource(R.drawable.search_tapped_bg_shadow_240);
				getView().findViewById(R.id.actionBarSearchSearchField).setBackgroundResource(R.drawable.search_tapped_placeholder_240);
				getView().findViewById(R.id.clearIcon).setVisibility(View.VISIBLE);
				break;
			case SEARCH_BAR_STATE_RESULTS:
				if(mShadowPanel)
					getView().findViewById(R.id.searchBarPanel).setBackgroundResource(R.drawable.top);
				else
					getView().findViewById(R.id.searchBarPanel).setBackgroundResource(android.R.color.transparent);	
				((ImageView) getView().findViewById(R.id.searchBarShadow)).setImageResource(android.R.color.transparent);
				getView().findViewById(R.id.searchBarShadow).setBackgroundResource(R.drawable.top_shadow);
				getView().findViewById(R.id.actionBarSearchSearchField).setBackgroundResource(R.drawable.search_tapped_placeholder_240);
				getView().findViewById(R.id.actionBarSearchLeftButton).setVisibility(View.GONE);
				getView().findViewById(R.id.clearIcon).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.actionBarSearchRightButton).setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Goes through the TextWatcher, so the listener gets onSearchTyping with this query but no
	 * onSearchSubmit.
	 */
	public void setSearchQuery(String query) {
		((TextView) getView().findViewById(R.id.actionBarSearchSearchField)).setText(query);
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_action_bar_search;
	}

	public interface OnLeftButtonClick {
		public void onLeftButtonClick();
	}

	public interface OnRightButtonClick {
		public void onRightButtonClick();
	}

	public void setOnLeftButtonClick(OnLeftButtonClick activity) {
		mLeftButtonClickListener = activity;
	}

	public void setOnRightButtonClick(OnRightButtonClick activity) {
		mRightButtonClickListener = activity;
	}

	/**
	 * Changes only the background; use setLeftButtonVisibility to show a button hidden by a layout
	 * state.
	 */
	public void setLeftDrawble(int drawbleId) {
		getView().findViewById(R.id.actionBarSearchLeftButton).setBackgroundResource(drawbleId);
	}

	public void setRightDrawble(int drawbleId) {
		getView().findViewById(R.id.actionBarSearchRightButton).setBackgroundResource(drawbleId);
	}

	public void setRightButtonVisibility(int visibility) {
		getView().findViewById(R.id.actionBarSearchRightButton).setVisibility(visibility);
	}

	public void setLeftButtonVisibility(int visibility) {
		getView().findViewById(R.id.actionBarSearchLeftButton).setVisibility(visibility);
	}
}
