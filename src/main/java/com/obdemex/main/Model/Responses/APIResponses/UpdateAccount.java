/*
 * Defines the update account response. Its payload type, UpdateAccountResponseDataFields, declares
 * no fields beyond its serialVersionUID.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class UpdateAccount 
{
	public class UpdateAccountResponse extends BaseResponse<UpdateAccountResponseDataFields> {}
	
	public class UpdateAccountResponseDataFields implements Serializable
	{
		private static final long serialVersionUID = 6942522146092464551L;
	}
}
