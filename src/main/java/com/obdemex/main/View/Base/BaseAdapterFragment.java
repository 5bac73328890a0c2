/*
 * Binds an ArrayAdapter subclass to a list-like view and shows a loading fragment until data
 * arrives. After the activity is created, it builds the adapter (unless isFragmentUsingHeaderView
 * opts out), attaches the adapter to the view from getAdapterView, hides that view and shows the
 * loading fragment in the container from getLoadingFragmentResId. Callers then push items through
 * setData, which fills the adapter, makes the view visible and schedules the loading fragment to
 * be hidden. The host activity must implement DataLinkInterface, which subclasses call to ask for
 * a reload.
 */
package com.obdemex.main.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.lornera.library.EcoGallery;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.LoadingStatusEnum;
import com.obdemex.main.R;
import com.obdemex.main.View.Components.HorizontalListView;
import com.obdemex.main.View.SharedFragments.LoadingStatusFragment;

import java.util.List;

public abstract class BaseAdapterFragment<T extends ArrayAdapter<T2>, T2> extends BaseFragment {
    /**
     * Set by createAdapter, so setData needs createAdapter to have run first.
     */
    public T mAdapter;

    protected DataLinkInterface mDataLink;
    /**
     * The view that shows mAdapter, taken from getAdapterView inside createAdapter.
     */
    protected View mAdapterView;
    View mNoResultView;


    /**
     * The tag is prefixed with the class name so each subclass finds its own loading fragment in
     * the fragment manager; for example, a class named Foo uses FooTAG_FRAGMENT_LOADING.
     */
    public     final String TAG_FRAGMENT_LOADING = getClass().getSimpleName()+"TAG_FRAGMENT_LOADING";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host activity lacks DataLinkInterface, and the
            // exception is rethrown with a readable message.
            mDataLink = (DataLinkInterface) activity;;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all the interfaces");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = super.onCreateView(inflater,container,savedInstanceState);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragments that report a header view skip adapter creation here, so for them
        // createAdapter must be called elsewhere before setData.
        if(!isFragmentUsingHeaderView() )
            createAdapter();

        showLoadingFragment();
    }
    protected void showLoadingFragment() {
        // A resource id of 0 means the subclass has no loading container, so nothing is added or
        // shown.
        if(getLoadingFragmentResId()!=0) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            // An existing loading fragment with this tag, such as one hidden by an earlier
            // setData, is shown again instead of a second one being added.
            if (getFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING) != null)
                trans.show(getFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING));
            else {
                LoadingStatusFragment frag = LoadingStatusFragment.newInstance(LoadingStatusEnum.LOADING);
                trans.add(getLoadingFragmentResId(), frag, TAG_FRAGMENT_LOADING);
            }
            // Allowing state loss lets the show go through even after state has been saved, and a
            // failing commit is only logged.
            try {
                trans.commitAllowingStateLoss();
            }catch(Exception ex){
                Loger.d("Loading", "show loading failed: " + ex);
            }
            Loger.d("Loading", "show loading: " + getClass().getName());
        }
    }

    protected boolean isFragmentUsingHeaderView() {
        return false;
    }
    public void createAdapter(){
        mAdapterView = getAdapterView();
        mAdapter = createNewAdapter();
        // Each branch casts to the view's own type before calling setAdapter; a view that matches
        // none of them gets no adapter.
        if(mAdapterView instanceof EcoGallery )
            ((EcoGallery)mAdapterView).setAdapter(mAdapter);
        else if(mAdapterView instanceof HorizontalListView )
            ((HorizontalListView)mAdapterView).setAdapter(mAdapter);
        else if(mAdapterView instanceof AdapterView )
            ((AdapterView)mAdapterView).setAdapter(mAdapter);
        else if(mAdapterView instanceof GridView)
            ((GridView)mAdapterView).setAdapter(mAdapter);
        // The view starts hidden, and setData makes it visible once data has been delivered.
        mAdapterView.setVisibility(View.GONE);

    }



    public int getNoResultsResource(){
        return R.layout.component_no_result;
    }

    public void hideView(){
        mAdapterView.setVisibility(View.GONE);
    }
        //add the new values to the list
        public void setData(List<T2> objects, boolean toClearData){
            setData(false,objects, toClearData);
        }
        /**
         * With addToBeginning, items are inserted at index 0 from last to first so they keep their
         * order: for [a, b] it inserts b, then a, giving a, b followed by the old items. A null
         * list adds nothing, but the view is still shown and the loading fragment hidden.
         */
        public void setData(boolean addToBeginning,List<T2> objects, boolean toClearData){

            if (toClearData)
                mAdapter.clear();

            if( objects != null ) {
                if (addToBeginning)
                    for (int i = objects.size()-1; i >= 0; i--)
                        mAdapter.insert(objects.get(i), 0);

                else {
                    for (T2 currResult : objects)
                        mAdapter.add(currResult);
                }
            }

            mAdapterView.setVisibility(View.VISIBLE);
            hideLoadingFragment();




        }
    /**
     * This only hides the fragment, so a later showLoadingFragment finds it by tag and shows it
     * again.
     */
    protected void hideLoadingFragment() {
        if(getLoadingFragmentResId()!=0) {
            // The hide is posted to this thread's looper, so it runs after the current call
            // returns; by then the fragment may have been removed, leaving nothing to hide.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // isAdded guards against the fragment having been detached before the posted
                    // run executes.
                    if (getLoadingFragmentResId() != 0 && isAdded()
                            && getFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING) != null) {
                        Loger.d("Loading", "hide after set data : " + getClass().getName());

                        BaseAdapterFragment.this.getFragmentManager().beginTransaction().hide(getFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING)).commitAllowingStateLoss();

                    }
                }
            });
        }
    }
    /**
     * Container id for the loading fragment; return 0 to turn both showing and hiding off.
     */
    abstract protected int getLoadingFragmentResId() ;
    abstract public T createNewAdapter();
    abstract public View getAdapterView();
}
