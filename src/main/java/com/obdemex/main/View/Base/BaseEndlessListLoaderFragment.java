/*
 * Drives the endless list from a REST Loader. After the activity is created, initLoader either
 * restores a saved response or starts a RestLoader built from the server URL for getRequestApiName
 * and the parameters from getRequestParams. Each successful result is converted by
 * getListItemsFromResponse and replaces the list contents through setData with clearing. Unlike
 * the dynamic list loader, a null result is ignored here rather than reported.
 */
package com.obdemex.main.View.Base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ArrayAdapter;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.R;

import java.util.List;

public abstract class BaseEndlessListLoaderFragment<T1 extends ArrayAdapter<T2>, T2, T3 extends BaseResponse<?>> extends BaseEndlessListFragment<T1, T2> implements LoaderManager.LoaderCallbacks<T3>, BaseFragment.DataLinkInterface {

    final protected String ARGS_URI = this.getClass().getName() + "URI";
    final protected String ARGS_PARAMS = this.getClass().getName() + "PARAMS";
    protected static final int LOADER_DEFAULT = 888;


    private static final String STATE_RESPONSE_STRING = "response_string";
    protected RestLoader<T3> mLoader;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, so the base setup is done before any loader result can arrive.
        initLoader(savedInstanceState);
    }
    protected void initLoader(Bundle savedInstanceState){
        // The restore path needs both an existing loader and a saved response string; otherwise
        // the LoaderManager creates or reconnects to loader LOADER_DEFAULT.
        if(mLoader != null && savedInstanceState != null && savedInstanceState.containsKey(STATE_RESPONSE_STRING)) {
            mLoader.loadDataString(savedInstanceState.getString(STATE_RESPONSE_STRING));
        }
        else
            getLoaderManager().initLoader(LOADER_DEFAULT, getRequestArgs(), this);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The response is saved only once one exists, giving initLoader a string to restore from.
        if(mLoader!=null && mLoader.mResponse!=null)
            outState.putString(STATE_RESPONSE_STRING, mLoader.getDataToString());
    }


    public abstract Bundle getRequestParams();


    ///// LOADER methods
    protected Bundle getRequestArgs(){
        Bundle args = new Bundle();
        args.putParcelable(ARGS_URI, getRequestUrl());
        args.putParcelable(ARGS_PARAMS, getRequestParams());

        return args;
    }
    protected Uri getRequestUrl(){
        return Uri.parse(getString(R.string.server, getRequestApiName()));
    }
    /**
     * To be overridden to specify the web service method (API)
     */
    protected abstract String getRequestApiName();

    protected abstract Class getResponseClassType();

    @Override
    public Loader<T3> onCreateLoader(int id, Bundle args) {
        Loger.d(TAG, "onCreateLoader");
        RestLoader loader = null;
        if (args != null && args.containsKey(ARGS_URI) && args.containsKey(ARGS_PARAMS)) {
            Uri action = args.getParcelable(ARGS_URI);
            Bundle options = args.getParcelable(ARGS_PARAMS);

            // This class does not itself implement PagingInterface, so only subclasses that do
            // take this branch and receive paging callbacks.
            if(this instanceof RestLoader.PagingInterface){
                RestLoader.PagingInterface monitor = (RestLoader.PagingInterface)this;
                mLoader = new RestLoader<T3>(monitor, getResponseClassType(), getActivity().getApplicationContext(), action, options);
            }
            else
                mLoader = new RestLoader<T3>(getResponseClassType(), getActivity().getApplicationContext(), action, options);
            loader = mLoader;
        }
        // Null is returned when the args lack either key, so no loader is started.
        return loader;
    }



    @Override
    public void onLoadFinished(Loader<T3> loader, T3 newData) {
        if(mLoader == null)
            mLoader = (RestLoader<T3>) loader;


        // A null result leaves the list and the loading fragment unchanged.
        if(newData != null)
            onLoadFinishedSuccessfully(newData, mLoader.isTheDataNew());
    }

    protected void onLoadFinishedSuccessfully(T3 newData, boolean isTheDataNew) {
        if(newData!=null) {
            // The call goes to super.setData with clearing on, so each response replaces the list,
            // and any setData override in a subclass is bypassed.
            super.setData(getListItemsFromResponse(newData), true);
        }
    }

    protected abstract List<T2> getListItemsFromResponse(T3 newData);

    @Override
    public void onLoaderReset(Loader<T3> loader) {

    }

    public void notifyServerErrorToUser(String errorMsgToUser) {

        if (errorMsgToUser != null && errorMsgToUser.length() > 0) {
        }

    }
}
