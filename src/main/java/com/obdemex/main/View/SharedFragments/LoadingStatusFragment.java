package com.obdemex.main.View.SharedFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdemex.main.Model.LoadingStatusEnum;
import com.obdemex.main.R;

/**
 * Loading overlay: a progress bar while LOADING, a "tap to reload" view after FAILED_NOW_RELOAD,
 * and nothing while IDLE. It may be declared in a layout, where it starts IDLE, or created with
 * newInstance.
 */
public class LoadingStatusFragment extends Fragment {

	private static final String ARGUMENT_STATUS = "LoadingStatusFragment.ARGUMENT_STATUS";

	public interface OnReloadClicked {
		void onReloadClick();
	}

	private LoadingStatusEnum mStatus = LoadingStatusEnum.IDLE;
	private OnReloadClicked mOnReloadClicked;
	private View mProgressBar;
	private View mReloadView;

	public LoadingStatusFragment() {
	}

	public static LoadingStatusFragment newInstance(LoadingStatusEnum status) {
		LoadingStatusFragment frag = new LoadingStatusFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENT_STATUS, status);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARGUMENT_STATUS))
			mStatus = (LoadingStatusEnum) getArguments().getSerializable(ARGUMENT_STATUS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loading_status, container, false);
		mProgressBar = view.findViewById(R.id.loadingStatusPrograssBar);
		mReloadView = view.findViewById(R.id.loadingStatusReloadButton);
		// The listener is read at click time, so it may be set after the status.
		mReloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnReloadClicked != null)
					mOnReloadClicked.onReloadClick();
			}
		});
		applyStatus();
		return view;
	}

	public void setOnReloadClick(OnReloadClicked onReloadClicked) {
		mOnReloadClicked = onReloadClicked;
	}

	/**
	 * Before the view exists the status is only kept, and shown once the view is created.
	 */
	public void setStatus(LoadingStatusEnum status) {
		mStatus = status;
		if (mProgressBar != null)
			applyStatus();
	}

	private void applyStatus() {
		mProgressBar.setVisibility(mStatus == LoadingStatusEnum.LOADING ? View.VISIBLE : View.GONE);
		mReloadView.setVisibility(mStatus == LoadingStatusEnum.FAILED_NOW_RELOAD ? View.VISIBLE : View.GONE);
	}
}
