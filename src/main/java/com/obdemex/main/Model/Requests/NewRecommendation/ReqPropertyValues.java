/*
 * Serializable raw value plus dictionary text; the empty constructor leaves both null.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqPropertyValues implements Serializable {

	private static final long serialVersionUID = -846533318440995333L;
	public String value;
	public String dictionaryValue;
	
	public ReqPropertyValues() {
		
	}
}
