/*
 * Describes an item in a recommendation request: its category, title, link and property values.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.util.ArrayList;

public class ItemData {
	
	public Number categoryID;
	/**
	 * Pre-created, like itemValues below, so callers can fill nested fields without building them
	 * first.
	 */
	public ItemURL itemURL = new ItemURL();
	public String title;
	public ArrayList<ReqItemValues> itemValues = new ArrayList<ReqItemValues>();
	
}
