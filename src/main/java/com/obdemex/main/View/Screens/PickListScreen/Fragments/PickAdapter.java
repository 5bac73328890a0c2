/*
 * Binds pick-list items to rows and tracks which ones the user has selected. Each row shows the
 * item's display name and shows its icon only in multi mode. A row is highlighted when an item
 * with the same id is in mSelectedIds. Tapping a row toggles its item in that list, reports only
 * additions to mOnItemPickListener with isCreated false, and redraws every row so the highlights
 * follow.
 */
package com.obdemex.main.View.Screens.PickListScreen.Fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Model.PickListItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;

import java.util.ArrayList;

public class PickAdapter extends BaseArrayAdapter<PickListItemInterface, PickAdapter.ViewHolder> {

    private Context mCtx;

    private boolean mIsNewEnabled = false;
    private boolean mIsMultiEnabled = false;
    public OnItemPick mOnItemPickListener;

    /**
     * Both fragments also append newly created items here directly, then call the listener with
     * isCreated true.
     */
    public ArrayList<PickListItemInterface> mSelectedIds;

    /**
     * enabled turns on multi mode, which here only controls the row icon; tapping toggles the
     * selection the same way in either mode.
     */
    public PickAdapter(Context context, boolean isNewEnabled, boolean enabled) {
        super(context);
        mCtx = context;
        mIsNewEnabled = isNewEnabled;
        mIsMultiEnabled = enabled;
        mSelectedIds = new ArrayList<>();
    }

    @Override
    protected void setDataToView(ViewHolder viewHolder, int position, final PickListItemInterface data) {
        viewHolder.textView.setText(data.getDisplayName());
        viewHolder.vSign.setVisibility(mIsMultiEnabled ? View.VISIBLE : View.GONE);

        // Reset to the idle colour before checking the selection, so a row view that last showed a
        // selected item does not keep its highlight.
        viewHolder.group.setBackgroundColor(mCtx.getResources().getColor(R.color.row_idle_pick_list));
        for (PickListItemInterface currId : mSelectedIds) {
            // Matching is by id, so a different object with the same id, such as one built after a
            // create call, still counts as selected.
            if (currId.getId() == data.getId()) {
                viewHolder.group.setBackgroundColor(mCtx.getResources().getColor(R.color.orangeObdemex));

                break;
            }
        }

        viewHolder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean wasRemoved = false;
                // The loop breaks right after remove, so it never keeps iterating over the list it
                // just changed.
                for (PickListItemInterface curr : mSelectedIds) {
                    if (curr.getId() == data.getId()) {
                        mSelectedIds.remove(curr);
                        wasRemoved = true;
                        break;
                    }
                }
                // Only a new selection reaches the listener; deselecting an item reports nothing,
                // and a null listener would fail here.
                if (! wasRemoved) {
                    mSelectedIds.add(data);
                    mOnItemPickListener.onItemPicked(data, false);
                }
                // Rebinding all rows repaints the highlights for the new selection.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected ViewHolder createViewHolder(View viewToExtract) {
        ViewHolder hold = new ViewHolder();
        hold.group = (ViewGroup) viewToExtract.findViewById(R.id.pickListItemFrame);
        hold.textView = (TextView) viewToExtract.findViewById(R.id.pickListItemText);
        hold.vSign = (ImageView) viewToExtract.findViewById(R.id.pickListIcon);
        return hold;
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.list_item_pick;
    }

    public void setOnPickListener(OnItemPick listen) {
        mOnItemPickListener = listen;
    }

    /**
     * Caches the three views found in the list_item_pick layout so binding does not look them up
     * again.
     */
    public class ViewHolder {
        public ViewGroup group;
        public TextView textView;
        public ImageView vSign;
    }

    /**
     * isCreated is true when the item was just created on the server rather than picked from the
     * list.
     */
    public interface OnItemPick {
        public void onItemPicked(PickListItemInterface item, boolean isCreated);
    }
}
