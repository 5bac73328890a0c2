/*
 * Pairs a property type with its list of values; both start null.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.util.List;

public class ItemValues {

	public PropertyType propertyType;
	public List<PropertyValues> propertyValues;
	
}
