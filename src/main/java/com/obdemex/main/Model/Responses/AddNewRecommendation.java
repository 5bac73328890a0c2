/*
 * Serializable response type that declares no fields, so it carries no data of its own.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;

public class AddNewRecommendation implements Serializable {
	
	private static final long serialVersionUID = 6206189468152965007L;
	
}
