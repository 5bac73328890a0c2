/*
 * Serializable details of one display: ID, title, template and background settings, like data,
 * follower, recommendation, view and like counts, and a ranked flag.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class DisplayDetails  implements Serializable {
	
	private static final long serialVersionUID = 7372777410606963334L;
	public long displayID;
	public String displayTitle;
	public int templateID;
	public int backgroundTypeID;
	public String backgroundValue;
	public LikeData likeData;
	public long displayFollowers;
	public int numberOfRecommendations;
	public long displayViews;
	public boolean isRanked;
	public long displayLikes;
}
