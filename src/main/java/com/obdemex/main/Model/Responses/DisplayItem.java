/*
 * Serializable aggregate for one display, joining following data, the owner and owner extras,
 * display details, preview image links and its item recommendations.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.List;

public class DisplayItem implements Serializable {


	private static final long serialVersionUID = 780085099334764532L;
	public FollowingData followingData;
	public AccountOwner displayAccountOwner;
	public AccountExtraInfo displayAccountOwnerExtraInfo;
	public DisplayDetails displayDetails;
	public String[] previewItemImageURLs;
	public List<ItemRecommendations> recommendations;
	
}
