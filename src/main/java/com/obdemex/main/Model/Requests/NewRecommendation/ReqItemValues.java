/*
 * Serializable pairing of a property type with its values, as listed by ReqItemData and ItemData.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;
import java.util.ArrayList;

public class ReqItemValues  implements Serializable{

	private static final long serialVersionUID = 1993825470632996064L;
	public ReqPropertyType propertyType;
	/**
	 * Starts as an empty list while propertyType starts null, so values can be added before the
	 * type is set.
	 */
	public ArrayList<ReqPropertyValues>propertyValues= new ArrayList<ReqPropertyValues>();
	public ReqItemValues() {}
	
}
