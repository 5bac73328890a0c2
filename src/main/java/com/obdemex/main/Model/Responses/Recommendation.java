/*
 * Serializable recommendation record joining its display ID and name, the recommendation content,
 * creation time text, item details, the recommender and a link.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class Recommendation  implements Serializable {

	private static final long serialVersionUID = 670733463717820394L;
	
	public long displayID;
	public RecommendationItemOfFeed recommendation;
	public String displayName;
	public String createdDateTime;
	public ItemBasicDetails item;
	public AccountOwner recommender;
	public String recommendationURL;


}
