/*
 * Pairs an item's link text with a boxed website type ID.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class ItemURL {
	public String	uRL;
	public Number 	websiteTypeID;
}
