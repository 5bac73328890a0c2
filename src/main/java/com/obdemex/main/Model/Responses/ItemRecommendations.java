/*
 * Serializable feed entry joining an item's details, its display, the recommender, the
 * recommendation, the conversation it was created on, a view count and a private flag.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class ItemRecommendations implements Serializable {


	private static final long serialVersionUID = 1212790813997489105L;
	public ItemBasicDetails itemBasicDetails;
	public ReviewDisplay  display;
	public AccountOwner recommender;
	public RecommendationItemOfFeed recommendation;
	public long createdOnConversationObjectID;
	public int createdOnConversationTypeID;
	public String createdOnConversationObjectText;
	public int views;
	public boolean isPrivate; 

}
