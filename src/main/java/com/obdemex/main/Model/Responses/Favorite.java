/*
 * Serializable favorite entry with an image link, item title, integer recommendation ID and text.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class Favorite implements Serializable {

	private static final long serialVersionUID = 2798117970400581648L;
	public String image;
	public String itemTitle;
	public int recommendationId;
	public String recommendationText;

}
