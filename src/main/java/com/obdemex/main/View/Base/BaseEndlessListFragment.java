/*
 * Turns on pull-down only and sends each refresh gesture to the host's restartData through
 * mDataLink, leaving data loading and paging to subclasses.
 */
package com.obdemex.main.View.Base;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseEndlessListFragment<T extends ArrayAdapter<T2>, T2> extends BaseListPullFragment<T, T2> {
    private View mFooterView;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                mDataLink.restartData();
            }
        });


    }

}
