/*
 * Serializable pair of an item's link text and a boxed website type ID.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqItemURL implements Serializable {

	private static final long serialVersionUID = 2995526632846661374L;
	public String	uRL;
	public Number 	websiteTypeID;
}
