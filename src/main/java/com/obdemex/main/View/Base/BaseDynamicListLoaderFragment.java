/*
 * Adds a REST-backed Loader to the dynamic list. getRequestArgs packs a server URL built from
 * getRequestApiName, together with the request parameters, into a Bundle; onCreateLoader turns
 * these into a RestLoader; and onLoadFinished passes a non-null response to
 * onLoadFinishedSuccessfully or shows an error toast. Paging reuses the same loader by writing
 * pageNumber into its parameters and forcing a reload, while mMaxPageLoaded and
 * mSmallestPageLoaded track the page range. The last response is saved as a string so an existing
 * loader can reload it.
 */
package com.obdemex.main.View.Base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.R;

public abstract class BaseDynamicListLoaderFragment<T1 extends ArrayAdapter<T2>, T2, T3 extends BaseResponse<?>> extends BaseDynamicListFragment<T1, T2> implements LoaderManager.LoaderCallbacks<T3>, BaseFragment.DataLinkInterface, RestLoader.PagingInterface<T3> {

    /**
     * The keys are prefixed with the class name so that argument keys from different fragment
     * classes do not clash.
     */
    final protected String ARGS_URI = this.getClass().getName() + "URI";
    final protected String ARGS_PARAMS = this.getClass().getName() + "PARAMS";
    protected static final int LOADER_DEFAULT = 888;


    private static final String STATE_RESPONSE_STRING = "response_string";
    protected RestLoader<T3> mLoader;


    /**
     * Highest page requested so far; requestNewPage pre-increments it, so the first call asks for
     * page 1.
     */
    protected int mMaxPageLoaded = 0;
    /**
     * Lowest page loaded; while it is null, requestOlderPage does nothing.
     */
    protected Integer mSmallestPageLoaded = null;



    protected void initLoader(Bundle savedInstanceState){
        // When a loader already exists and saved state holds a response string, the data is
        // restored from that string instead of starting a request.
        if(mLoader != null && savedInstanceState != null  && savedInstanceState.containsKey(STATE_RESPONSE_STRING)) {
            mLoader.loadDataString(savedInstanceState.getString(STATE_RESPONSE_STRING));
        } else {
            getLoaderManager().initLoader(LOADER_DEFAULT, getRequestArgs(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The response is saved only once one exists, and initLoader later uses this string to
        // skip the request.
        if(mLoader!=null && mLoader.mResponse!=null)
            outState.putString(STATE_RESPONSE_STRING, mLoader.getDataToString());
    }


    ///// LOADER methods
    protected Bundle getRequestArgs(){
        Bundle args = new Bundle();
        args.putParcelable(ARGS_URI, prepareRequestUrl());
        args.putParcelable(ARGS_PARAMS, prepareRequestParams());

        return args;
    }
    protected Uri prepareRequestUrl(){
        // R.string.server is a format string that takes the API name as its argument.
        return Uri.parse(getString(R.string.server, getRequestApiName()));
    }
    /**
     * To be overridden to specify the web service method (API)
     */
    protected abstract String getRequestApiName();
    public abstract Bundle prepareRequestParams();

    protected abstract Class getResponseClassType();

    @Override
    public Loader<T3> onCreateLoader(int id, Bundle args) {

        Loger.d(TAG, "onCreateLoader");
        RestLoader loader = null;
        if (args != null && args.containsKey(ARGS_URI) && args.containsKey(ARGS_PARAMS)) {
            Uri action = args.getParcelable(ARGS_URI);
            Bundle options = args.getParcelable(ARGS_PARAMS);

            // This class implements PagingInterface, so this branch is taken and the fragment is
            // passed as the paging monitor.
            if(this instanceof RestLoader.PagingInterface){
                mLoader = new RestLoader<T3>(this, getResponseClassType(), getActivity().getApplicationContext(), action, options);
            }
            else
                mLoader = new RestLoader<T3>(getResponseClassType(), getActivity().getApplicationContext(), action, options);
            // Null is returned when the args lack either key, so the LoaderManager gets no loader.
            loader = mLoader;
        }
        return loader;
    }



    @Override
    public void onLoadFinished(Loader<T3> loader, T3 newData) {
        // When this instance did not create the loader, mLoader is filled from the one delivered
        // here, so the paging methods can use it.
        if(mLoader == null)
            mLoader = (RestLoader<T3>) loader;


        // A null result is treated as a server failure and shows the generic error message.
        if(newData == null){
            notifyServerErrorToUser(null);

        }
        else {
            onLoadFinishedSuccessfully(newData, mLoader.isTheDataNew());
        }
    }

    abstract protected void onLoadFinishedSuccessfully(T3 newData, boolean isTheDataNew) ;

    @Override
    public void onLoaderReset(Loader<T3> loader) {

    }

    public void notifyServerErrorToUser(String errorMsgToUser) {

        // A null or empty message falls back to the generic string resource.
        if (!TextUtils.isEmpty(errorMsgToUser))
            Toast.makeText(getActivity(), errorMsgToUser, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getActivity(), R.string.msg_error_couldnt_perform_action, Toast.LENGTH_LONG).show();

    }

    public void requestOlderPage() {

        // Steps down one page, for example from 3 to 2, and stops once page 0 is reached.
        if(mSmallestPageLoaded != null && mSmallestPageLoaded > 0) {

            mSmallestPageLoaded = mSmallestPageLoaded - 1;
            mLoader.mBasicParams.putInt("pageNumber", mSmallestPageLoaded);
            mLoader.forceLoad();
        }
    }

    @Override
    public void requestNewPage() {
        // Asks the existing loader for page mMaxPageLoaded + 1, so after page 2 it requests page
        // 3. setFooterStatus then shows the footer, and because the footer now exists, it clears
        // the last-item listener so scrolling cannot request another page until listening is
        // switched back on.
        mLoader.mBasicParams.putInt("pageNumber", ++mMaxPageLoaded);
        mLoader.forceLoad();

        setFooterStatus(true, false);
    }

}
