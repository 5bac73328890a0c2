/*
 * Runs an adapter fragment on an EcoGallery looked up by R.id.gallery in the activity layout. Item
 * clicks pass the adapter item at that position to the host's OnListItemClick.
 */
package com.obdemex.main.View.Base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lornera.library.CustomAdapterView;
import com.lornera.library.EcoGallery;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.R;

public abstract class BaseHorizentalGalleryFragment<T extends ArrayAdapter<T2>, T2> extends  BaseAdapterFragment<T, T2> {

    protected EcoGallery mList;
    protected OnListItemClick mOnItemClick;


    public static interface OnListItemClick {
        public void onListItemClick(Object data);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host activity lacks OnListItemClick.
            mOnItemClick = (OnListItemClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all the interfaces");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The gallery is found and its listener set before super.onActivityCreated, because the
        // base createAdapter calls getAdapterView and needs mList to be set.
        mList = (EcoGallery) getActivity().findViewById(R.id.gallery);
        mList.setOnItemClickListener(new CustomAdapterView.OnItemClickListener() {

            public void onItemClick(CustomAdapterView<?> parent, View view, int position, long id) {
                Loger.d(TAG, "onItemClick. ID=" + id + ", position="+position);

                // The position indexes mAdapter directly, so it has to match the adapter's item
                // order.
                T2 postobj = mAdapter.getItem(position);
                mOnItemClick.onListItemClick(postobj);

            }
        });
        mList.setCallbackDuringFling(false);
        mList.setCallbackOnUnselectedItemClick(false);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View getAdapterView() {
        return mList;
    }

}
