/*
 * Binds list rows that each show a name, a formatted count and a remove icon that appears only for
 * selected items. The row's views are looked up once into a ViewHolder filled by createViewHolder.
 */
package com.obdemex.main.View.SharedAdapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;

public class SimpleCountedItemAdapter extends BaseArrayAdapter<SimpleCountedItemInterface, SimpleCountedItemAdapter.ViewHolder> {

    public SimpleCountedItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setDataToView(ViewHolder viewHolder, int position, SimpleCountedItemInterface data) {
        // The count is passed through the simple_item_counter format string, so a count of 3
        // appears as that string with "3" put in.
        viewHolder.counter.setText(getContext().getString(R.string.simple_item_counter, String.valueOf(data.getCount())));
        viewHolder.text.setText(data.getName());
        // Both branches set the visibility, so a reused row never keeps the icon state of the item
        // it showed before.
        if(getItem(position).isSelected()){
            viewHolder.removeIcon.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.removeIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected ViewHolder createViewHolder(View viewToExtract) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.counter = (TextView) viewToExtract.findViewById(R.id.listItemCounter);
        viewHolder.text = (TextView) viewToExtract.findViewById(R.id.listItemText);
        viewHolder.removeIcon = (ImageView) viewToExtract.findViewById(R.id.removeIcon);
        return viewHolder;
    }

    @Override
    protected int getItemLayout(int position) {
        // Every position uses the same row layout, and createViewHolder looks up that layout's
        // ids.
        return R.layout.list_item_text_and_counter;
    }

    public class ViewHolder {
        TextView text;
        TextView counter;
        ImageView removeIcon;
    }

}
