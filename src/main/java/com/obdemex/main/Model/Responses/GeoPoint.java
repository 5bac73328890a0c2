/*
 * Serializable latitude and longitude, kept as strings.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class GeoPoint implements Serializable{

	private static final long serialVersionUID = -433460375224308770L;
	public String itemLatitude;
	public String itemLongitude;
	
	/**
	 * True when both strings are non-null; their content is not checked.
	 */
	public boolean isLocationAvailable() {
		return itemLatitude!=null && itemLongitude!=null;
	}
}
