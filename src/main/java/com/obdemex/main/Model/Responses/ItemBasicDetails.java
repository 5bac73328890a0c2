/*
 * Serializable core item details, inheriting string coordinates and isLocationAvailable from
 * GeoPoint. getAddress flattens the itemAddress list into one comma-separated line by calling
 * toString on each entry.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemBasicDetails  extends GeoPoint implements Serializable{
	
	private static final long serialVersionUID = -1580700900633819773L;
	public String itemTitle;
	public long itemID;
	public ItemCategory itemCategory;
	public String itemSourceIdentifier;
	public int itemSourceTypeID;
	public ArrayList<ItemPropertiesValues> itemAddress;
	public boolean isCommercialLinks;
	public long itemLikes;
	public long itemViews;
	public String imageURL;
	public String safeImageURL;
	public String tooltipImage;
	public boolean isImageExists; 
	public float distance;
	public String copyrightLogo;
	public long totalRecommendations;
	public long recommendationsByFriends;
	/**
	 * Requires a non-null itemAddress. Entries with empty text are skipped, and a separator
	 * follows each kept entry that is not last in the list. Example: Main St, Paris and an empty
	 * third entry build Main St, Paris, with a trailing comma; the check below trims that to Main
	 * St, Paris.
	 */
	public String getAddress () {
		StringBuilder text = new StringBuilder();
		int currIndex = 0;
		for (ItemPropertiesValues currValue : itemAddress) { 
			if(currValue.toString() != null && currValue.toString().length()!=0){
				text.append (currValue.toString());
				if (currIndex+1<itemAddress.size()) text.append (", ");
			}
			currIndex++;
		}
		String address = text.toString();
		// drop a trailing separator left when the last values are empty
		if(address.length() >= 2 && address.lastIndexOf(",") == address.length() - 2){
			address = address.substring(0, address.length() - 2);
		}
		
		return address;
	}

}
