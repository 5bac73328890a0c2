/*
 * Recycles row views with the view-holder pattern. A new row is inflated from getItemLayout, and
 * the holder from createViewHolder is stored on it as a keyed tag. A recycled row's holder is read
 * back from that tag, and setDataToView then fills the holder with the item at that position.
 */
package com.obdemex.main.View.Base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obdemex.main.R;

import java.util.List;

public abstract class BaseArrayAdapter<T,T2> extends ArrayAdapter<T> {

    private LayoutInflater mInflater;

    public BaseArrayAdapter(Context context) {
        // The resource ids of 0 are never used to build rows, since getView inflates from
        // getItemLayout instead.
        super(context, 0, 0);
        mInflater = LayoutInflater.from(this.getContext());
    }

    public BaseArrayAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(this.getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = getItem(position);
        T2 viewHolder;
        if (convertView == null){
            convertView = mInflater.inflate(getItemLayout(position), null);


            viewHolder = createViewHolder(convertView);
            // The cast in the else branch depends on every recycled row having been tagged here
            // under R.id.TAG_VIEW_HOLDER.
            convertView.setTag(R.id.TAG_VIEW_HOLDER, viewHolder);
        }
        else
            viewHolder = (T2) convertView.getTag(R.id.TAG_VIEW_HOLDER);


        setDataToView(viewHolder, position, data);


        return convertView;
    }

    abstract protected T2 createViewHolder(View mainView);
    abstract protected int getItemLayout(int position);
    abstract protected void setDataToView(T2 viewHolder, int position, T data);
}
