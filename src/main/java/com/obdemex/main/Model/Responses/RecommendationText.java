/*
 * Serializable recommendation text with its creation time string and the recommender account.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class RecommendationText  implements Serializable {

	private static final long serialVersionUID = 8368188615425774025L;
	
	public String recommendationText;
	public String createdDateTime;
	public AccountOwner recommenderAccount;

}
