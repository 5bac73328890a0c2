/*
 * Serializable item category with an ID, name and two icon links, offered to pick lists through
 * PickListItemInterface.
 */
package com.obdemex.main.Model.Responses;

import com.obdemex.main.Model.PickListItemInterface;

import java.io.Serializable;

public class ItemCategory implements Serializable, PickListItemInterface{

	private static final long serialVersionUID = -4213754880976049045L;
	public int categoryID;
	public String categoryIcon;
	public String selectedCategoryIcon;
	public String categoryName;
	@Override
	public int getId() {
		return categoryID;
	}
	@Override
	public String getDisplayName() {
		return categoryName;
	}
	/**
	 * Always false, because this class keeps no selection state.
	 */
	@Override
	public boolean getIsSelected() {
		return false;
	}
	

}
