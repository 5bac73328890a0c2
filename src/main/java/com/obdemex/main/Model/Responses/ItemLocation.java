/*
 * Serializable location filter entry with an ID, name and count, exposed with a selection flag
 * through SimpleCountedItemInterface.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class ItemLocation implements Serializable, SimpleCountedItemInterface{

	private static final long serialVersionUID = -1191771648990049187L;
	public int locationID;
	public String locationName;
	public int count;
	/**
	 * Private, so only setSelected changes it; it starts unselected.
	 */
	private boolean isSelected = false;

	@Override
	public String getName() {
		return locationName;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
