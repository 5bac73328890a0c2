/*
 * Adds pull-down refresh and scroll paging to the list base. A pull-down calls the host's
 * restartData, and when the last item becomes visible the fragment asks a PagingInterface for the
 * next page. The paging target is found at attach time, trying the activity first, then the parent
 * fragment, then this fragment itself. setFooterStatus shows or removes a footer row and switches
 * the last-item listener, and each setData call also ends the refresh animation.
 */
package com.obdemex.main.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.R;

import java.util.List;

public abstract class BaseDynamicListFragment<T extends ArrayAdapter<T2>, T2> extends BaseListFragment<T, T2> {

    private View mFooterView;
    /**
     * Stays null if no candidate implements PagingInterface; the last-item listener then requests
     * nothing.
     */
    protected RestLoader.PagingInterface<T> mPagerInterface;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);



        if(activity instanceof RestLoader.PagingInterface){
            mPagerInterface = (RestLoader.PagingInterface<T>) activity;
        }
        else if((getParentFragment() != null) && (getParentFragment() instanceof RestLoader.PagingInterface)) {
            mPagerInterface = ( RestLoader.PagingInterface<T>) getParentFragment();

        }
        else if(this instanceof RestLoader.PagingInterface){
            mPagerInterface = (RestLoader.PagingInterface<T>) this;
        }
        else
            Loger.e(TAG, "You must implement PagingInterface");


    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Only pull-down is enabled, and later pages come through the last-item listener rather
        // than a pull-up gesture.
        mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        mList.setLoadingDrawable(getResources().getDrawable(R.drawable.spinning_arrow));

        // Empty labels leave only the spinning drawable visible during a pull.
        mList.setPullLabel("");
        mList.setRefreshingLabel("");
        mList.setReleaseLabel("");

        // Set a listener to be invoked when the list should be refreshed.
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                mDataLink.restartData();
            }
        });
        // The list starts with no footer and no last-item listener; paging is switched on later
        // through setFooterStatus.
        setFooterStatus(false, false);
    }

    //isShowingAndListen - true, if we should show footer, and activate listener
    public void setFooterStatus(boolean isShowingAndListen) {
        setFooterStatus(isShowingAndListen, isShowingAndListen);
    }

    //isShowing - if to show the footer
    //isListening - if to listen to last item visibilty
    public void setFooterStatus(boolean isShowing, boolean isListening) {

        // The footer is inflated once and reused; null data and a false selectable flag add it as
        // a non-selectable row.
        if (isShowing){
            if(mFooterView == null)
                mFooterView = getActivity().getLayoutInflater().inflate(R.layout.list_item_footer, null, false);
            ((ListView)mList.getRefreshableView()).addFooterView(mFooterView, null, false);
        }

        else {
            if (mFooterView != null)
                ((ListView)mList.getRefreshableView()).removeFooterView(mFooterView);
        }

        // When not listening, the listener is cleared only if a footer has been inflated at some
        // point; before that, an existing listener stays in place.
        if(isListening)
            mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    //perform loading if there is listener
                    if (mPagerInterface != null)
                        mPagerInterface.requestNewPage();
                }
            });
        else if (mFooterView != null) {
            mList.setOnLastItemVisibleListener(null);
        }

    }

        //add the new values to the list
    public void setData(List<T2> objects, boolean toClearData){


        // The refresh indicator stops after the base class fills the adapter, so a pull-down
        // reload ends when its data arrives.
        super.setData(objects, toClearData);
        mList.onRefreshComplete();



    }
    public void setData(boolean addToBeginning,List<T2> objects, boolean toClearData){

        super.setData(addToBeginning,objects, toClearData);
        mList.onRefreshComplete();

    }
}
