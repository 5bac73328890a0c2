/*
 * Generic response envelope: StatusFields holds a status code and two descriptions, and DataFields
 * holds the typed payload.
 */
package com.obdemex.main.Model.Responses;

public abstract class BaseResponse<T>{

	public static final String SUCCESS = "Success";
	
	public StatusFields StatusFields;
	public T DataFields;
	
	/**
	 * True only for code 200; a missing StatusFields counts as failure.
	 */
	public boolean isSuccessful() {
		return 	StatusFields!=null &&
				StatusFields.statusCode == 200;
	}	
	
	/**
	 * True for code 403 or 406; false when StatusFields is null.
	 */
	public boolean isLoginError() {
		return 	StatusFields!=null &&
				(	StatusFields.statusCode == 403 || 
					StatusFields.statusCode == 406		);
	}
	
	public class StatusFields{
		public int statusCode;
		public String userDescription;
		public String debugDescription;
	}		

}
