/*
 * Request bundling item and recommendation data with a creation-flow value. Nothing here creates
 * the parts, so they start null.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class SendNewRecommendation implements Serializable {

	private static final long serialVersionUID = 1950454375603651374L;
	public ItemData itemData;
	public RecommendationData recommendationData;
	public Number favoriteCreationFlow;
}
