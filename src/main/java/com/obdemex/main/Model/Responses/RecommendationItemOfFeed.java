/*
 * Serializable feed recommendation with text, badge, like data, image, creation time, view and
 * comment counts and a conversation ID. It exposes its snooxed flag through the
 * ObdemexItView.IsSnooxed interface.
 */
package com.obdemex.main.Model.Responses;

import com.obdemex.main.View.Components.ObdemexItView;

import java.io.Serializable;

public class RecommendationItemOfFeed implements Serializable, ObdemexItView.IsSnooxed {
	
	private static final long serialVersionUID = 1408298782263265501L;
	public long recommendationID;
	public boolean isSnooxed;
	public Badge badge;
	public String recommendationText;
	public LikeData likeData;
	public String recommendationImageURL;
	public String createdDateTime;
	public Number orderID;
	public int	views;
	public int commentsCount;
	public long conversationID;
	
	
	/**
	 * Both accessors use the public isSnooxed field, so direct writes and setSnooxed always agree.
	 */
	@Override
	public boolean getIsSnooxed() {
		return isSnooxed;
	}
	@Override
	public void setSnooxed(boolean Snooxed) {
		isSnooxed = Snooxed;
	}
}
