/*
 * Serializable recommendation summary: ID, snooxed flag, item title, badge, text, like data, image
 * link and a boxed order ID.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class RecommendationItem implements Serializable {


	private static final long serialVersionUID = 1408298782263265501L;
	public long recommendationID;
	public boolean isSnooxed;
	public String itemTitle;
	public Badge badge;
	public String recommendationText;
	public LikeData likeData;
	public String recommendationImageURL;
	public Number orderID;

}
