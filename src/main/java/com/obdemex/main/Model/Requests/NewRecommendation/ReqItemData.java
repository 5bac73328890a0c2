/*
 * Serializable item part of a new-recommendation request, naming the item's category, source,
 * link, title and property values.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReqItemData  implements Serializable{

	private static final long serialVersionUID = -6430800415236064028L;
	public Number categoryID;
	public Number itemSourceTypeID;
	public String itemSourceIdentifier;
	/**
	 * Starts null explicitly. itemURL and itemValues below are pre-created, so callers can set
	 * their contents directly.
	 */
	public String itemSourceTypeAPI = null;
	public ReqItemURL itemURL = new ReqItemURL();
	public String title;
	public List<ReqItemValues> itemValues = new ArrayList<ReqItemValues>();
	
}
