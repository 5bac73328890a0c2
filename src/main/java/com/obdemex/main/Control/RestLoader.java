package com.obdemex.main.Control;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.obdemex.main.Model.HandleSessionInterface;
import com.obdemex.main.Model.Responses.BaseResponse;

/**
 * This class represent a Loader that will take in charge of communication with
 * the server and provide cached data from a fragment after an orientation
 * change and other lifecycle changes (onStop(), onStart)
 * 
 * Each Loader must have it's own subclass of {@link BaseResponse} to interpret
 * the returned JSON. This is as well as the {@link Uri} action path and the
 * extra parameters needed is passed when the instance is created. (
 * {@link Loader})
 * 
 * {@link Loader} will be activated only after <b>every</b> change, such as
 * stopping and starting a new {@link Activity} or {@link Fragment}.
 * 
 */
public class RestLoader<T extends BaseResponse<?>> extends AsyncTaskLoader<T> {

	/**
	 * A Simple class constant that stored the Tag/Identifier for logging of
	 * this class.
	 */
	private final static String TAG = RestLoader.class.getName();

	/* ::Basic methods (override AsyncTaskLoader) ::: */

	/**
	 * A Basic constructor that created a new Loader. This Loader is locked to a
	 * specific request and this is defined cia the parameters of the
	 * constructor.
	 * 
	 * This is a basic and quicker constructor. It doesn't need a class
	 * implementation of {@link PagingInterface}; without it, data loaded
	 * while cached data exists will not change the cached response.
	 * 
	 * In order to force new data to be reloaded, a call to {@link LoaderManager#destroyLoader(int) } must be made.
	 * 
	 * @param type
	 *            A {@link Class} representing the T generic param. This is
	 *            necessary because of Java Type Erasure. It should also be a
	 *            sub class of {@link BaseResponse}.
	 * @param context
	 *            A needed param so {@link Loader} could be called. The context
	 *            could be referencing an {@link Activity} or sub class of
	 *            {@link ContextWrapper}
	 * @param action
	 *            The Loader action or request to execute. It should be under
	 *            the Obdemex API.
	 * @param basicParams
	 *            This Bundle will hold all the extra parameters that will be
	 *            needed for a given request (except personal such as email and
	 *            passwords that will be derived from the personal information)
	 */
	public RestLoader(Class<T> type, Context context, Uri action,
			Bundle basicParams) {
		super(context);
		// The application context must implement HandleSessionInterface, otherwise this cast
		// throws.
		mSession = (HandleSessionInterface) context.getApplicationContext();
		mAction = action;
		mBasicParams = basicParams;
		typeParameterClass = type;
		mGson = new Gson();
	}

	/**
	 * A different constructor that
	 * will accept a class implementation of {@link PagingInterface}. It's used
	 * to expend the current cached data when more data will load in a secondary
	 * lazy paging.
	 * 
	 * 
	 * In order to force new data to be reloaded, a call to {@link LoaderManager#destroyLoader(int) } must be made.
	 * 
	 * @param pagingInterface
	 *            The implementation of {@link PagingInterface}. It will be used
	 *            to combine old with new data as well as requesting a new lazy
	 *            paging calls to the API.
	 * @param type
	 *            A {@link Class} representing the T generic param. This is
	 *            necessary because of Java Type Erasure. It should also be a
	 *            sub class of {@link BaseResponse}.
	 * @param context
	 *            A needed param so {@link Loader} could be called. The context
	 *            could be referencing an {@link Activity} or sub class of
	 *            {@link ContextWrapper}
	 * @param action
	 *            The Loader action or request to execute. It should be under
	 *            the Obdemex API.
	 * @param basicParams
	 *            This Bundle will hold all the extra parameters that will be
	 *            needed for a given request (except personal such as email and
	 *            passwords that will be derived from the personal information)
	 */
	public RestLoader(PagingInterface pagingInterface, Class<T> type,
			Context context, Uri action, Bundle basicParams) {
		// Same as the basic constructor, with paging merges added in deliverResult.
		this(type, context, action, basicParams);
		mPagingInterface = pagingInterface;
	}

	@Override
	public T loadInBackground() {
		try {
			// Copying into a new Bundle keeps the session id out of the caller's mBasicParams. A
			// "sessionID" already among the basic params is overwritten.
			Bundle tempBundleMix = new Bundle();

			if (mBasicParams != null) {
				tempBundleMix.putAll(mBasicParams);
			}
			tempBundleMix.putLong("sessionID", mSession.getSessionId());

			// The tag is cleared in finally, so it does not stay on the pooled worker thread after
			// this load ends.
			NetworkLogger.startTrafficLog(NetworkLogger.NetworkType.REST);
			String jsonReceived = Tools.executeHttpToJson(tempBundleMix,
					mAction, TAG, Tools.RequestTypeEnum.GET);
			// An empty reply, a null parse or an unsuccessful response all yield null. Exceptions
			// are passed to checkException and also end in null.
			if (jsonReceived != null && jsonReceived.length() > 0) {
				T response = mGson.fromJson(jsonReceived, typeParameterClass);
				if (response == null) {
					return null;
				} else {
					if (response.isSuccessful()) {
						return response;
					}
				}
			}
			return null;
		} catch (Exception e) {
			Tools.checkException(e, TAG);
		} finally {
			NetworkLogger.stopTrafficLog();
		}
		return null;
	}

	/**
	 * {@inheritDoc} In cases of paging {@link RestLoader} will use implementation
	 * of {@link PagingInterface} to combine current cached data with newly coming
	 * data from API for instance.
	 * 
	 * If there is no cached data, the new data becomes the cached data.
	 * 
	 */
	@Override
	public void deliverResult(T newResponse) {

		// mIsDataNew attribute stores if a fresh data was requested from API.
		// It can be used by the calling method to know what action to take
		// after the onFinished() callback.
		mIsDataNew = mResponse == null ? true : false;

		// Delivering null clears the cache, so the next onStartLoading requests fresh data.
		if (newResponse == null) {
			mResponse = null;
		} else if (mIsDataNew) {
			mResponse = newResponse;
		} else {
			// If the loader is trying to deliver results and the current cached
			// data isn't empty then this must be a call to load more data. (
			// attribute with Paging attribute = true ).
			if (!mIsDataNew && mPagingInterface != null) {
				// The merged result becomes the cache. Without a PagingInterface the old cache is
				// kept and the new page is not stored.
				mResponse = mPagingInterface.expendCachedDataAfterPaging(
						mResponse, newResponse);
			}
			// In any other case the old cached data is kept.
		}

		// Listeners receive only the newly loaded response, never the merged cache. For paging,
		// they have to read mResponse or append the page themselves.
		super.deliverResult(newResponse);

	}

	/* ::New Public methods:: */

	/**
	 * A utility method to help to load data in the {@link RestLoader} based on
	 * a String with the same exact format that is sent from the API. Usually
	 * useful as a helper method when uses calls {@link onSaveInstanceState()}
	 * and has to quickly reconstruct a fresh cached data from the previous save
	 * data.
	 * 
	 * @param jsonToInterpert
	 *            The JSON format string that will interpreted in to a concrete
	 *            {@link BaseResponse} sub class.
	 */
	public void loadDataString(String jsonToInterpert) {
		T newData = mGson.fromJson(jsonToInterpert, typeParameterClass);
		// Clearing the cache first makes deliverResult treat the restored data as new rather than
		// as a page to merge.
		mResponse = null;
		deliverResult(newData);
	}

	/**
	 * Returns in a String JSON format the current dataset cached by the {@link Loader}. 
	 * This is useful when saving the current cached data as within {@link onSaveInstanceState()}
	 * 
	 * @return A {@link String} in a json format that represents the current cached data.
	 */
	public String getDataToString() {
		// When nothing is cached, Gson writes "null".
		return mGson.toJson(mResponse, typeParameterClass);
	}

	/**
	 * Returns a boolean that represents if the data was just loaded from the API
	 * 
	 * @return A boolean the true if the data just loaded from the API
	 */
	public boolean isTheDataNew() {
		return mIsDataNew;
	}

	/* :: Life cycle callback overrides :: */

	/**
	 * {@inheritDoc} Only in a case where the cached data is null (or old) will
	 * reload the {@link Loader} with fresh data.
	 */
	@Override
	protected void onStartLoading() {
		// In case the current cached data is null (never loaded) or expired
		// data, the Loader will be reset in order to bring up fresh data.
		if (mResponse == null
				|| (System.currentTimeMillis() - mLastLoad) >= STALE_DELTA) {
			Loger.d(TAG,
					"Loader -> onStartLoading: Response is Old/Doesn't exist. Requesting new data from API");
			reset();
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Any load in progress is cancelled before the cache is dropped.
		onStopLoading();
		mResponse = null;
		mLastLoad = System.currentTimeMillis();
	}

	/**
	 * Interface class that must be implemented by the creators of the
	 * {@link RestLoader} when composing a paging system that combines new
	 * results with old one so a paging lazy list will be displayed.
	 * 
	 * 
	 */
	public static interface PagingInterface<T> {

		/**
		 * A public method that must return the responses that has received from
		 * the API (newestResponse) expanded with the cached data. Usually it's
		 * a combination of two different response where the newestResponse
		 * should be added to the already cached data. The end result is a
		 * single long list that the user can navigate and scroll through the
		 * returned paging calls of the API.
		 * 
		 * 
		 * 
		 * Some other repair process of API mistakes must be done (such as
		 * skipping mistaken items in the list) and must be done here before the
		 * returned results.
		 * 
		 * @param currentResponse
		 *            The current response cached by the @{link Loader} before
		 *            combining the data with the new data that has loaded.
		 * @param newestResponse
		 *            The newest data that has loaded from the API
		 * @return A combined cached data that has combined old and new data
		 *         loaded from the API.
		 */
		public T expendCachedDataAfterPaging(T currentResponse,
				T newestResponse);

		/**
		 * A public method that will be called when a new paging data is needed
		 * and should be called on the API
		 */
		public void requestNewPage();

	}

	/* :: Fields and constants :: */

	/***** Constants ********** */

	/**
	 * A private constants that defines the difference in milliseconds allowed
	 * between the last {@link Loader} refresh/load and a new
	 * {@link Loader#onStartLoading()} invocation.
	 * 
	 * No need to force a reload when there is a difference of less than 10
	 * minutes between the last data loaded.
	 */
	private final static long STALE_DELTA = 1000 * 60 * 10;

	/**
	 * A field storing the last time the Loader was reset.
	 */
	private long mLastLoad;

	/*********************** Private objects ****************************/

	/**
	 * An private object that will hold a reference to any kind of session
	 * required by the {@link Loader} to communicate with the API
	 */
	private HandleSessionInterface mSession;

	/**
	 * A {@link Gson} object that will hold the parsing manager of the JSON
	 * returned from the API
	 */
	private Gson mGson;

	/**
	 * An action as well based on {@link Uri} that represent the API request
	 */
	private Uri mAction;

	/**
	 * An instance of {@link PagingInterface}. It should represent a concrete
	 * implementation that will be triggered when more data loads from the API
	 */
	private PagingInterface<T> mPagingInterface;

	/**
	 * A value holding the class type and helps with all the problems of Java
	 * generics erasure.
	 */
	final Class<T> typeParameterClass;

	/**
	 * A private boolean that stores whether the current data in the cached data is
	 * new or just expanded with new data.
	 */
	private boolean mIsDataNew;

	/*********************** Public reusable fields ****************************/

	/**
	 * A public {@link T} object type that represent the place where the cached
	 * data is stored.
	 */
	public T mResponse;

	/**
	 * A Bundle that stores the needed extra parameters needed besides of
	 * personal information to complete the request to the API
	 */
	public Bundle mBasicParams;

}
