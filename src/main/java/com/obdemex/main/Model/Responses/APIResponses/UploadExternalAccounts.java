/*
 * Declares the external accounts upload response with an untyped Object payload.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

public class UploadExternalAccounts 
{
	public class UploadExternalAccountsResponse extends BaseResponse<Object> {}
}
