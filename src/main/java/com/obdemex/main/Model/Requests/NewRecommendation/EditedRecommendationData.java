/*
 * Carries an edited recommendation's ID, its old and new display IDs, and its text.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class EditedRecommendationData {
	public long recommendationID ;
	public Number newDisplayID ;
	public Number oldDisplayID ;
	public String recommendationText;
}
