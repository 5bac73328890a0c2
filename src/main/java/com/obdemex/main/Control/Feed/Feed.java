/*
 * Contract for a feed row: its view type and its built View.
 */
package com.obdemex.main.Control.Feed;

import android.view.View;

public interface Feed {
	public int getViewType();

	public View getView(View convertView);
}
