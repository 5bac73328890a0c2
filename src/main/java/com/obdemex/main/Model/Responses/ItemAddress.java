/*
 * Serializable address entry pairing a property type with its list of values.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.List;

public class ItemAddress implements Serializable{

	private static final long serialVersionUID = 5193443343130780175L;
	public PropertyType propertyType;
	public List<PropertyValues> propertyValues;

}
