/*
 * Wraps a boxed property type ID, which is null until set.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class PropertyType {
	public Number propertyTypeID;
}
