/*
 * Request for editing a recommendation, bundling item data with the edited recommendation's IDs
 * and text.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class SendEditedRecommendation implements Serializable{

	private static final long serialVersionUID = 1969632834518721877L;
	public ItemData itemData;
	public EditedRecommendationData recommendationData;
	
	
	/**
	 * Creates both parts so callers can set nested fields without building them first.
	 */
	public SendEditedRecommendation () {
	itemData = new ItemData();
	recommendationData= new EditedRecommendationData ();
	}
}
