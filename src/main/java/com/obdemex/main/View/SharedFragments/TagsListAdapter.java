package com.obdemex.main.View.SharedFragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.R;

import java.util.ArrayList;

/**
 * Expertise tags for a HorizontalListView. Tagged entries (isTaggedByUserLocaly) show on tag_blue,
 * the others on tag_light_blue. Each row view, and its cancel view, carries its Expertise as tag.
 * With an onTagClick listener the cancel view is shown and gets that listener; without one, taps
 * on a row go to ItemClicked, which toggles the tag and updates the counter view.
 */
public class TagsListAdapter extends ArrayAdapter<Expertise> {

	private TextView mCounterView;
	private View.OnClickListener mOnTagClick;
	private int mTagsCounter;
	private LayoutInflater mInflater;

	public TagsListAdapter(Context context, TextView counterView, View.OnClickListener onTagClick) {
		super(context, R.layout.list_item_expertiese);
		init(counterView, onTagClick);
	}

	/**
	 * The adapter works on the given list itself, so toggles change those Expertise objects.
	 */
	public TagsListAdapter(Context context, TextView counterView, View.OnClickListener onTagClick, ArrayList<Expertise> items) {
		super(context, R.layout.list_item_expertiese, items);
		init(counterView, onTagClick);
	}

	private void init(TextView counterView, View.OnClickListener onTagClick) {
		mCounterView = counterView;
		mOnTagClick = onTagClick;
		mInflater = LayoutInflater.from(getContext());
	}

	/**
	 * Sets how many tags are counted as tagged; ItemClicked counts on from it.
	 */
	public void setTagsCounterOutOf(int tagsCounter) {
		mTagsCounter = tagsCounter;
	}

	/**
	 * Toggles the clicked row's tag and shows the new count in tag_blue followed by the
	 * tag_max_number text.
	 */
	public void ItemClicked(View view) {
		Expertise expertise = (Expertise) view.getTag();
		expertise.isTaggedByUserLocaly = !expertise.isTaggedByUserLocaly;
		if (expertise.isTaggedByUserLocaly)
			mTagsCounter++;
		else
			mTagsCounter--;

		spannedTextUtil spanned = new spannedTextUtil();
		spanned.append(String.valueOf(mTagsCounter), spannedTextUtil.SpannedColor.tag_blue)
				.append(getContext().getString(R.string.tag_max_number), spannedTextUtil.SpannedColor.plainText);
		mCounterView.setText(spanned.getString());

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_item_expertiese, parent, false);

		Expertise expertise = getItem(position);
		convertView.setTag(expertise);

		int color = expertise.isTaggedByUserLocaly ? R.color.tag_blue : R.color.tag_light_blue;
		convertView.findViewById(R.id.tagBackground).setBackgroundColor(getContext().getResources().getColor(color));

		String icon = expertise.category.categoryIcon;
		if (TextUtils.isEmpty(icon))
			icon = getContext().getString(R.string.category_missing_icon);
		((TextView) convertView.findViewById(R.id.categoryIcon)).setText(Html.fromHtml(icon));
		((TextView) convertView.findViewById(R.id.categoryTitle)).setText(expertise.category.categoryName);

		View cancel = convertView.findViewById(R.id.tagCancel);
		cancel.setTag(expertise);
		if (mOnTagClick != null) {
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(mOnTagClick);
		} else {
			cancel.setVisibility(View.GONE);
		}
		return convertView;
	}
}
