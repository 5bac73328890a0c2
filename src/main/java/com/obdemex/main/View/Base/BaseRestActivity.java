/*
 * Base activity that fetches one REST response through the support LoaderManager and switches its
 * fragments between content and a loading or failed placeholder. onCreate builds the shared
 * request-parameter bundle and finds the placeholder fragment. onCreateLoader turns the URI and
 * parameter bundle into a RestLoader, and onLoadFinished passes results to the subclass and posts
 * the matching status change. restartData, requestNextPage and the reload button all reuse the
 * single loader id and its pageNumber parameter. The activity also handles the delete and edit
 * callbacks of the recommendation dialog.
 */
package com.obdemex.main.View.Base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Model.LoadingStatusEnum;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.RecommendationItemOfFeed;
import com.obdemex.main.Model.Responses.ReviewDisplay;
import com.obdemex.main.R;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.Fragments.EditDialogFragment;
import com.obdemex.main.View.SharedFragments.LoadingStatusFragment;

public abstract class BaseRestActivity<T extends BaseResponse<?>> extends BaseActivity implements LoaderManager.LoaderCallbacks<T>, BaseFragment.DataLinkInterface, EditDialogFragment.EditDialogFragmentInterface {

	/**
	 * These are instance fields because getClass() gives the runtime subclass, so each subclass
	 * gets its own keys in the loader args bundle.
	 */
	protected final String ARGS_URI = getClass().getName() + "URI";
	protected final String ARGS_PARAMS = getClass().getName() + "PARAMS";
	public static final String INTENT_LEADING_ID = "com.obdemex.main.View.BaseRestActivity.leadingId";
	protected static final int LOADER_DEFAULT = 999;
	private static final String RESPONSE_STRING = "response_string";
	private static final String TAG_FRAGMENT_LOADING = "TAG_FRAGMENT_LOADING";
	protected Bundle mRequestParams;

	/**
	 * Set by onCreateLoader, or adopted in onLoadFinished if still null; requestNextPage and
	 * onSaveInstanceState read it directly.
	 */
	public RestLoader<T> mLoader;
	private Handler mHandler;

	protected LoadingStatusFragment mFragmentLoading;
	private LoadingStatusEnum mLastStatusLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();

		mRequestParams = new Bundle();

		// Default params every request need.
		mRequestParams.putBoolean("isFullItemAddress", true);

		// A subclass returning 0 opts out of the placeholder: mFragmentLoading stays null and
		// setLayoutLoadingStatus returns early.
		if (getLoadingFragmentResId() != 0) {
			mFragmentLoading = (LoadingStatusFragment) getSupportFragmentManager().findFragmentById(getLoadingFragmentResId());
		}
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}

	protected int getLoadingFragmentResId() {
		return R.id.fragmentLoadingPlaceHolder;
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	protected abstract String getRequestApiName();

	protected abstract Class getResponseClassType();

	protected abstract boolean handleExtraFromIntent(Bundle args);

	protected abstract void onLoadFinishedSuccessfully(T response, boolean isTheDataNew);

	protected abstract String getLeadingIdParamName();

	protected void handleIntent() {
		// Copies the leading id from the intent under the subclass's parameter name; then
		// handleExtraFromIntent returning true (data already in the intent) picks IDLE, and false
		// picks LOADING.
		Intent i = getIntent();
		if (i.hasExtra(INTENT_LEADING_ID)) {
			mRequestParams.putLong(getLeadingIdParamName(), i.getExtras().getLong(INTENT_LEADING_ID));
		}

		// HANDLE INTENT
		if (handleExtraFromIntent(getIntent().getExtras())) {
			// Data are pass using intent no need for loading
			setLayoutLoadingStatus(LoadingStatusEnum.IDLE);
		} else {
			setLayoutLoadingStatus(LoadingStatusEnum.LOADING);
		}
	}

	protected void initLoader() {
		// initLoader reuses a loader already registered under LOADER_DEFAULT and calls
		// onCreateLoader only when none exists.
		getSupportLoaderManager().initLoader(LOADER_DEFAULT, getRequestArgs(), this);
		Loger.d(TAG, "getSupportLoaderManager().initLoader(LOADER_DEFAULT, getRequestArgs(), this);");

	}

	@Override
	protected void onRestoreInstanceState(final Bundle saved) {
		super.onRestoreInstanceState(saved);

		// A response saved as a string is fed back into the existing loader instead of being
		// requested again; otherwise loading starts normally.
		if ((mLoader != null && saved.containsKey(RESPONSE_STRING))) {
			mLoader.loadDataString(saved.getString(RESPONSE_STRING));
		} else {
			initLoader();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a loader that already holds a response is serialized, so the restore path finds
		// RESPONSE_STRING only in that case.
		if (mLoader != null && mLoader.mResponse != null) {
			outState.putString(RESPONSE_STRING, mLoader.getDataToString());
		}

		// This fixed entry keeps the saved bundle non-empty even when no response was stored.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}

	/**
	 *
	 * Arguments for the specific loader instance
	 */
	protected Bundle getRequestArgs() {
		Bundle args = new Bundle();
		args.putParcelable(ARGS_URI, getRequestUrl());
		args.putParcelable(ARGS_PARAMS, mRequestParams);
		return args;
	}

	/**
	 * Parsed URL to make a query.
	 */
	protected Uri getRequestUrl() {
		// The server string resource is a format string, and the API name is filled in as its
		// argument.
		return Uri.parse(getString(R.string.server, getRequestApiName()));
	}

	@Override
	public Loader<T> onCreateLoader(int id, Bundle args) {
		Loger.d(TAG, "onCreateLoader");
		// This local shadows the field, and null is returned when args lack either the URI key or
		// the params key.
		RestLoader<T> mLoader = null;
		if (args != null && args.containsKey(ARGS_URI) && args.containsKey(ARGS_PARAMS)) {
			Uri action = args.getParcelable(ARGS_URI);
			Bundle params = args.getParcelable(ARGS_PARAMS);

			// Activities that implement PagingInterface get the paging constructor, so the loader
			// can report back through this activity.
			if (this instanceof RestLoader.PagingInterface) {
				this.mLoader = new RestLoader<T>((RestLoader.PagingInterface) this, getResponseClassType(), this, action, params);
			} else {
				this.mLoader = new RestLoader<T>(getResponseClassType(), this, action, params);
			}

			mLoader = this.mLoader;
		}

		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<T> loader, T newResponse) {

		if (mLoader == null) {
			// Adopting the delivered loader keeps the isTheDataNew call below and requestNextPage
			// from reading a null field.
			mLoader = (RestLoader) loader;
		}

		dismissPrograssDialog();

		// A null response counts as failure: a long toast is shown and the placeholder switches to
		// its reload state.
		if (newResponse == null) {
			Toast.makeText(this, R.string.msg_error_no_server_reachable, Toast.LENGTH_LONG).show();

			// Failed loading now reload

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setLayoutLoadingStatus(LoadingStatusEnum.FAILED_NOW_RELOAD);
				}
			});
		} else {
			onLoadFinishedSuccessfully(newResponse, mLoader.isTheDataNew());

			// As in the failure branch, the status change is posted to the main-thread handler, so
			// its fragment transaction runs after the loader callback returns.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setLayoutLoadingStatus(LoadingStatusEnum.IDLE);
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<T> arg0) {

	}

	@Override
	public void restartData() {
		Loger.d(TAG, "restarting the loader...");
		// The page goes back to 0 only for requests that already page; restartLoader then discards
		// the old loader and builds a new one from fresh args.
		if (mRequestParams.containsKey("pageNumber")) {
			mRequestParams.putInt("pageNumber", 0);
		}

		getSupportLoaderManager().restartLoader(LOADER_DEFAULT, getRequestArgs(), this);
	}

	protected void requestNextPage() {

		// The page count lives in the loader's own params: if pageNumber is 2, it becomes 3 and
		// forceLoad fetches page 3.
		int currentPage = mLoader.mBasicParams.getInt("pageNumber", 0);
		mLoader.mBasicParams.putInt("pageNumber", (currentPage + 1));

		Loger.d("PAG", " LOADS page : " + (currentPage + 1));
		mLoader.forceLoad();

	}

	protected void setLayoutLoadingStatus(LoadingStatusEnum statusLoading) {
		if (getLoadingFragmentResId() == 0) {
			Loger.d("Loading", "return " + getClass().getName());
			return;
		} else {
			Loger.d("Loading", "not return " + getClass().getName());
		}

		// A null argument reapplies the last stored status, so a real status must have been set
		// before.
		if (statusLoading == null) {
			statusLoading = mLastStatusLoading;

		} else {
			mLastStatusLoading = statusLoading;
		}

		mFragmentLoading.setStatus(statusLoading);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// IDLE shows every fragment in mAllFragments and hides the placeholder; LOADING and
		// FAILED_NOW_RELOAD do the reverse. All changes share one fading transaction that is
		// committed at the end.
		switch (statusLoading) {
		case IDLE:
			for (Fragment currFragment : mAllFragments) {
				ft.show(currFragment);
			}
			ft.hide(mFragmentLoading);

			break;
		case LOADING:
			for (Fragment currFragment : mAllFragments) {
				ft.hide(currFragment);
			}
			ft.show(mFragmentLoading);
			break;
		case FAILED_NOW_RELOAD:
			for (Fragment currFragment : mAllFragments) {
				ft.hide(currFragment);
			}
			ft.show(mFragmentLoading);
			mFragmentLoading.setOnReloadClick(new LoadingStatusFragment.OnReloadClicked() {

				@Override
				public void onReloadClick() {
					// Reload restarts the loader with page 0 and puts the placeholder back into
					// its loading state.
					restartData();

					setLayoutLoadingStatus(LoadingStatusEnum.LOADING);
				}
			});

			break;
		default:
			break;
		}

		ft.commit();
	}

	@Override
	public void onDeleteRecommendationClick(long recommendationId, long displayId) {
		// On success only a short toast appears; a not-logged-in error goes to
		// handleUserNotLoggedIn(false), and other errors reach an empty handler.
		mAtomic.deleteReco(recommendationId, displayId, new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {

			@Override
			public void onAtomicSuccess(EmptyResponse.EmptyApiResponse response) {
				Toast.makeText(getApplicationContext(), R.string.delete_recommendation_message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAtomicErrorNotLogin() {
				handleUserNotLoggedIn(false);
			}

			@Override
			public void onAtomicError(String str) {
			}
		});
	}

	@Override
	public void onEditRecommendationClick(ItemBasicDetails item, RecommendationItemOfFeed selectedRec, ReviewDisplay selectedmDisplay) {
		// The item, recommendation, picture URL and display pass to EditItemActivity under string
		// keys, together with a newly constructed ReqSendNewRecommendation.
		Intent openEditItemActivity = new Intent(this, EditItemActivity.class);
		openEditItemActivity.putExtra("EditItemActivity.EXISTING_ITEM", item);
		openEditItemActivity.putExtra("EditItemActivity.INTENT_EDIT_RECOMMENDATION", selectedRec);
		openEditItemActivity.putExtra("EditItemActivity.INTENT_SELECTED_PICTURE_URL", item.imageURL);
		openEditItemActivity.putExtra("EditItemActivity.INTENT_EDIT_DISPLAY", selectedmDisplay);

		ReqSendNewRecommendation r = new ReqSendNewRecommendation();
		openEditItemActivity.putExtra("NewRecoService.intent_rec_data", r);

		startActivity(openEditItemActivity);
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

}
