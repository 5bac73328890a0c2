/*
 * Serializable recommendation part of a new-recommendation request.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqRecommendationData  implements Serializable{

	private static final long serialVersionUID = 8395810879503061054L;
	public Number recommendationID;
	public Number displayID;
	public String recommendationText;
	public String imageURL;
	public Number imageSourceTypeID;
	/**
	 * Starts null; nothing in this class creates it.
	 */
	public ReqCropData cropData;
	public boolean IsInLineRecommendation;
	/**
	 * Boxed, so it can stay null, unlike the primitive flag above.
	 */
	public Long inLineConversationID;
}
