/*
 * Serializable property value offered to pick lists; its display name prefers the dictionary text
 * over the raw value.
 */
package com.obdemex.main.Model.Responses;

import com.obdemex.main.Model.PickListItemInterface;

import java.io.Serializable;

public class PropertyValues implements Serializable, PickListItemInterface{
	
	private static final long serialVersionUID = 6104108583334313338L;
	public String value;
	public String dictionaryValue;
	/**
	 * Parses value as a decimal int, so a non-numeric or null value throws NumberFormatException.
	 */
	@Override
	public int getId() {
		return Integer.valueOf (value);
	}
	@Override
	public String getDisplayName() {
		return dictionaryValue!=null? dictionaryValue : value;
	}
	/**
	 * Always false, because this class keeps no selection state.
	 */
	@Override
	public boolean getIsSelected() {
		return false;
	}


	
}
