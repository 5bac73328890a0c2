/*
 * Shows a profile's display items in a list with a fixed header, packing two items into each row.
 * The host activity passes items and an own-profile flag through setData, which keeps the flag for
 * the adapter and hands the list to the base fragment. DisplayListAdapter reports half as many
 * rows as there are items. It builds a ViewHolder for each half of a row and fills its images,
 * title and counters from one DisplayItem. Tapping a half looks up the item by the flat index
 * stored in that view's tag and forwards it to the host activity, which must implement
 * OnListItemClick.
 */
package com.obdemex.main.View.Screens.ProfileScreen.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.DisplayItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseDynamicListFragment;
import com.obdemex.main.View.Components.ExtendedImageView;

import java.util.ArrayList;
import java.util.List;

public class DisplayListFragment extends BaseDynamicListFragment<DisplayListFragment.DisplayListAdapter, DisplayItem>
{
	public static String TAG = "DisplayListFragment";

	public interface OnListItemClick
	{
		public void onListItemClick(DisplayItem selectedItem);
	}

	/**
	 * Set from the host activity in onAttach and called by every half-row click listener.
	 */
	protected OnListItemClick mOnItemClick;
	/**
	 * Kept from the latest setData call and read by setDataToViewHolder for every row drawn after
	 * it.
	 */
	private boolean mIsOwnProfileViewed;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The header is inflated without a parent and added as not selectable, so taps on it give
		// no item click; it is added before createAdapter runs.
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_displays_header, null, false);
		mList.getRefreshableView().addHeaderView(headerView, null, false);
		createAdapter();
	}

	@Override
	protected boolean isFragmentUsingHeaderView()
	{
		return true;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The cast fails when the host does not implement OnListItemClick; the exception is
			// rethrown with the activity's text so the cause shows in the crash.
			mOnItemClick = (OnListItemClick) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}
	
	/*
	* @isOwnProfileViewed when true, items with no previews hide all of their images.
	*/
	public void setData(List<DisplayItem> objects, boolean isResetedData, boolean isOwnProfileViewed)
	{
		// The flag is stored before the base setData so rows drawn from the new list see the
		// matching value.
		mIsOwnProfileViewed = isOwnProfileViewed;
		super.setData(objects, isResetedData);
	}

	public class DisplayListAdapter extends ArrayAdapter<DisplayItem>
	{
		private LayoutInflater mInflater;

		public DisplayListAdapter(Context context)
		{
			super(context, 0, 0);
			mInflater = LayoutInflater.from(getContext());
		}

		// every row shows two display items
		@Override
		public int getCount()
		{
			// Rows are item pairs, rounded up: 5 items give ceil(2.5) = 3 rows, and the last row
			// holds item 4 alone.
			return (int) Math.ceil((float) super.getCount() / 2);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolderFirst;
			ViewHolder viewHolderSecond;

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_double_item_display, null);
			}

			// Row position p shows flat items 2p and 2p+1; a new ViewHolder is built on each call,
			// even when convertView is reused.
			viewHolderFirst = setViewHolderFields(convertView, R.id.TAG_DISPLAY_ITEM_FIRST, R.id.firstItem, position * 2);
			DisplayItem item = getItem(position * 2);
			setDataToViewHolder(item, viewHolderFirst);

			viewHolderSecond = setViewHolderFields(convertView, R.id.TAG_DISPLAY_ITEM_SECOND, R.id.secondItem, position * 2 + 1);
			// The right half is filled only when 2p+1 is a valid index. With 5 items, row 2 asks
			// for index 5, past the last index 4, so that half is hidden; INVISIBLE keeps its
			// space in the layout.
			if (position * 2 + 1 <= super.getCount() - 1)
			{
				viewHolderSecond.setVisibility(View.VISIBLE);
				item = getItem(position * 2 + 1);
				setDataToViewHolder(item, viewHolderSecond);
			} else
				viewHolderSecond.setVisibility(View.INVISIBLE);

			return convertView;
		}
		
		/*
		* this methid get a DisplayItem and set the data into the position provided in viewholder.
		* will do all the conditional code to show item or not show item
		*/
		private void setDataToViewHolder(DisplayItem itemData, ViewHolder holder)
		{
			// Up to five preview URLs are shown, filling slots in order and hiding the rest; for
			// example, 2 URLs show the main picture and the first secondary one and hide the other
			// three.
			int previewRecommendationCount = itemData.previewItemImageURLs.length;
			int recommendationsCount = itemData.displayDetails.numberOfRecommendations;
			// On the viewer's own profile an item without previews hides every picture slot here;
			// on other profiles the loop below hides each slot because the count is 0.
			if(previewRecommendationCount == 0 && mIsOwnProfileViewed)
			{
				for(ExtendedImageView currImage: holder.itemImages)
					currImage.setVisibility(View.INVISIBLE);
				
				holder.displayItemPictureMain.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Slot indexes 0 to 4 follow the order itemImages was filled in
				// setViewHolderFields; URLs beyond the fifth are not shown.
				for (int currImage = 0; currImage <= 4; currImage++)
				{
					if(currImage < previewRecommendationCount)
					{
						holder.itemImages.get(currImage).setVisibility(View.VISIBLE);
						mImageLoader.load(itemData.previewItemImageURLs[currImage], holder.itemImages.get(currImage));
					}
					else
					{
						holder.itemImages.get(currImage).setVisibility(View.INVISIBLE);
					}
				}
			}
			holder.displayItemName.setText(itemData.displayDetails.displayTitle);
			holder.displayItemRecommendationCounter.setText(getRecommendationDisplayText(recommendationsCount));
			holder.displayItemLikesCounter.setText(String.valueOf(itemData.displayDetails.displayLikes));
			holder.displayItemViewsCounter.setText(String.valueOf(itemData.displayDetails.displayViews));
		}
		
		private String getRecommendationDisplayText(int numOfRecommendations)
		{
			String recommendationsCounter;
			// Chooses the string by count: 0 uses the none text, 1 the singular text, and any
			// other value the plural text formatted with the number, for example 7.
			if (numOfRecommendations == 0)
				recommendationsCounter = getString(R.string.profileStatsRecommendationNone);
			else if (numOfRecommendations == 1)
				recommendationsCounter = getString(R.string.profileStatsRecommendationSingular);
			else
				recommendationsCounter = getString(R.string.profileStatsRecommendationPlural, numOfRecommendations);
			return recommendationsCounter;
		}

		private ViewHolder setViewHolderFields(View convertView, int tagNameForHolder, int viewId, final int itemId)
		{
			ViewHolder viewHolder = new ViewHolder();
			View view = convertView.findViewById(viewId);
			// The flat item index is stored on the half-row view, and the click listener reads it
			// back from this tag at tap time.
			view.setTag(R.id.TAG_RECOMMENDATION_ID, itemId);
			viewHolder.displayItemName = (TextView) view.findViewById(R.id.displayItemName);
			viewHolder.displayItemRecommendationCounter = (TextView) view.findViewById(R.id.displayItemRecommendationCounter);
			viewHolder.displayItemPictureMain = (ExtendedImageView) view.findViewById(R.id.displayItemPictureMain);
			viewHolder.displayItemPictureSecondary1 = (ExtendedImageView) view.findViewById(R.id.displayItemPictureSecondary1);
			viewHolder.displayItemPictureSecondary2 = (ExtendedImageView) view.findViewById(R.id.displayItemPictureSecondary2);
			viewHolder.displayItemPictureSecondary3 = (ExtendedImageView) view.findViewById(R.id.displayItemPictureSecondary3);
			viewHolder.displayItemPictureSecondary4 = (ExtendedImageView) view.findViewById(R.id.displayItemPictureSecondary4);
			viewHolder.displayItemLikesCounter = (TextView) view.findViewById(R.id.displayItemLikesCounter);
			viewHolder.displayItemViewsCounter = (TextView) view.findViewById(R.id.displayItemViewsCounter);

			// List order defines the slot numbers used by setDataToViewHolder: 0 is the main
			// picture, 1 to 4 the secondary ones.
			viewHolder.itemImages = new ArrayList<>();
			viewHolder.itemImages.add(0, viewHolder.displayItemPictureMain);
			viewHolder.itemImages.add(1, viewHolder.displayItemPictureSecondary1);
			viewHolder.itemImages.add(2, viewHolder.displayItemPictureSecondary2);
			viewHolder.itemImages.add(3, viewHolder.displayItemPictureSecondary3);
			viewHolder.itemImages.add(4, viewHolder.displayItemPictureSecondary4);

			viewHolder.mainHolder = view;
			viewHolder.mainHolder.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d("WTF", "clicked itemId : " + (v.getTag(R.id.TAG_RECOMMENDATION_ID)));
					// The tag holds the flat index, so getItem here reads the underlying item list
					// directly, not the halved row count.
					mOnItemClick.onListItemClick(((DisplayListAdapter) mAdapter).getItem((Integer) v.getTag(R.id.TAG_RECOMMENDATION_ID)));
				}
			});
			// Each half keeps its own holder on the row view under a separate tag id.
			convertView.setTag(tagNameForHolder, viewHolder);
			return viewHolder;
		}
	}

	/**
	 * Views of one half-row; setVisibility shows or hides the whole half through mainHolder.
	 */
	class ViewHolder
	{
		View mainHolder;
		TextView displayItemName;
		TextView displayItemRecommendationCounter;
		ExtendedImageView displayItemPictureMain;
		ExtendedImageView displayItemPictureSecondary1;
		ExtendedImageView displayItemPictureSecondary2;
		ExtendedImageView displayItemPictureSecondary3;
		ExtendedImageView displayItemPictureSecondary4;
		TextView displayItemLikesCounter;
		TextView displayItemViewsCounter;

		ArrayList<ExtendedImageView> itemImages;

		public void setVisibility(int visibility)
		{
			mainHolder.setVisibility(visibility);
		}

	}

	@Override
	public int getFragmentLayout()
	{
		return R.layout.fragment_list_displays;
	}

	@Override
	public DisplayListAdapter createNewAdapter()
	{
		// Created as an inner instance of this fragment so the adapter can reach
		// mIsOwnProfileViewed and mOnItemClick.
		DisplayListAdapter adapter = this.new DisplayListAdapter(getActivity());
		return adapter;
	}

	@Override
	protected int getLoadingFragmentResId()
	{
		return R.id.listDisplaysLoadingPlaceHolder;
	}

}
