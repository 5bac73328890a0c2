/*
 * Serializable wrapper of a boxed property type ID; the no-argument constructor leaves it null.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqPropertyType  implements Serializable {

	private static final long serialVersionUID = -3773198437675447893L;
	public Number propertyTypeID;
	
	public ReqPropertyType () {
		
	}
}
