/*
 * Adds a segment name to a community account record; the title constructor sets it, while the
 * no-argument constructor leaves it null.
 */
package com.obdemex.main.Model.Responses.APIResponses;

public class AccountSection extends CommunityAccount  {


	private static final long serialVersionUID = -6758934029799016997L;

	public String segmentName;

	public AccountSection(String title) {
		super();
		this.segmentName = title;
	}

	public AccountSection() {
		super();
	}


}
