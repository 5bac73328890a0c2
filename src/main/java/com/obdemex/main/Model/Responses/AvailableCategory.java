/*
 * Pairs an item category with a count and a selection flag, and exposes name, count and selection
 * through SimpleCountedItemInterface.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class AvailableCategory implements Serializable, SimpleCountedItemInterface{

	private static final long serialVersionUID = -7535908914632204300L;

	public ItemCategory category;
	public int count;
	public boolean isSelected = false;

	/**
	 * Reads the name from category, so category must be set before this is called.
	 */
	@Override
	public String getName() {
		return category.categoryName;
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
