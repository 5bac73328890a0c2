/*
 * Carries the recommendation part of a request: the target display, text, image link and source
 * type, crop box and template number.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class RecommendationData {
	public Number displayID;
	public String recommendationText;
	public String imageURL;
	public Number imageSourceTypeID;
	public CropData cropData;
	public Number templateIdentifier;
}
