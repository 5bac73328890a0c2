/*
 * Contract for a serializable named item that has a count and a selected state that can be both
 * read and set.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public interface SimpleCountedItemInterface extends Serializable {
	
	public String getName();

	public boolean isSelected();
	
	public void setSelected(boolean isSelected);

	public int getCount();
	
}
