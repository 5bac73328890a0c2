/*
 * Top-level serializable request bundling item data, recommendation data and a boxed creation-flow
 * value.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqSendNewRecommendation implements Serializable {

	private static final long serialVersionUID = -2211650192896544035L;
	public ReqItemData itemData;
	public ReqRecommendationData recommendationData;
	public Number favoriteCreationFlow;
	
	/**
	 * Creates both parts up front so callers can fill their fields at once. favoriteCreationFlow
	 * stays null.
	 */
	public ReqSendNewRecommendation () {
		itemData = new ReqItemData();
		recommendationData = new ReqRecommendationData();
		
	}

	
}
