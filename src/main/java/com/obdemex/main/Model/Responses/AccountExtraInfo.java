/*
 * Serializable account extras: about text, country, follower, following and question counts as
 * longs, recommendation and like counts as boxed numbers, and a list of expertise entries.
 */
package com.obdemex.main.Model.Responses;

import com.obdemex.main.Model.Responses.APIResponses.Expertise;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountExtraInfo implements Serializable {
	
	private static final long serialVersionUID = 5946891122116414867L;
	public String accountAbout;
	public String accountCountryLocation;
	public long accountFollowers;
	public long accountFollowing;
	public long accountQuestions;
	public Number accountRecommendations;
	public Number accountLikes;
	public ArrayList<Expertise> accountExpertiseList;
		
}
