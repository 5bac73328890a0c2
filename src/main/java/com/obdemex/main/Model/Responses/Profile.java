/*
 * Account profile joining owner details, extra info, the account's displays and its following
 * data.
 */
package com.obdemex.main.Model.Responses;

import java.util.List;

public class Profile {
	
	public AccountOwner accountDetails;
	public AccountExtraInfo accountExtraInfo;
	public List<DisplayItem> profileDisplays;
	public FollowingData followingData;

}
