/*
 * Binds each ItemPropertiesValues to a row with a title and a choose arrow. Type 3 properties are
 * typed in: no arrow, black text, a hint naming the property, and the stored string only once
 * edited. All other types are picked from a list: an arrow, with the chosen values in black if any
 * are selected, or else a grey select prompt. Each title is tagged with its property so later
 * handlers can get the value from the view.
 */
package com.obdemex.main.View.Screens.EditItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;

public class ItemPropertiesListAdapter extends BaseArrayAdapter<ItemPropertiesValues, ItemPropertiesListAdapter.viewHolder> {

    public ItemPropertiesListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.list_item_add_recommendation_properties;
    }

    @Override
    protected void setDataToView(viewHolder holder, int position, ItemPropertiesValues data) {
        ItemPropertiesValues currentProp = getItem(position);
        // propertyValueType is boxed, so a null value would throw here.
        if(currentProp.propertyType.propertyValueType.intValue() == 3) {
            holder.chooseArrow.setVisibility(View.GONE);
            holder.propertyTitle.setTextColor(getContext().getResources().getColor(android.R.color.black));
            holder.propertyTitle.setHint(getContext().getString(R.string.properties_write_hint, currentProp.propertyType.propertyTypeName));
            holder.propertyTitle.setHintTextColor(getContext().getResources().getColor(R.color.verySoftGrey));
            // An edited property with an empty string still shows blank text, so the hint shows
            // through.
            if(currentProp.isEdited && !TextUtils.isEmpty(currentProp.selectedPropertyStringValue))
                holder.propertyTitle.setText(currentProp.selectedPropertyStringValue);
            else
                holder.propertyTitle.setText("");
        }
        else {
            holder.chooseArrow.setVisibility(View.VISIBLE);
            // Needs selectedPropertyListValues to be non-null. An edited property with nothing
            // chosen falls back to the prompt.
            if (currentProp.isEdited && !currentProp.selectedPropertyListValues.isEmpty()) {
                holder.propertyTitle.setText(currentProp.getSelectedValues());
                holder.propertyTitle.setTextColor(getContext().getResources().getColor(android.R.color.black));
            } else {
                // The property name is formatted into the select prompt, shown in soft grey.
                holder.propertyTitle.setText(getContext().getString(R.string.properties_select_hint, currentProp.propertyType.propertyTypeName));
                holder.propertyTitle.setTextColor(getContext().getResources().getColor(R.color.softGrey));
            }
        }

        // The row's property is stored under the property_item key on the title view.
        holder.propertyTitle.setTag(R.id.property_item, getItem(position));
    }

    @Override
    protected viewHolder createViewHolder(View viewToExtract) {
        viewHolder holder = new viewHolder();
        holder.propertyTitle = (TextView) viewToExtract.findViewById(R.id.list_item_property_title);
        holder.chooseArrow = (ImageView) viewToExtract.findViewById(R.id.list_item_property_choose_arrow);
        return holder;
    }

    public class viewHolder {
        public TextView propertyTitle;
        public ImageView chooseArrow;
    }
}
