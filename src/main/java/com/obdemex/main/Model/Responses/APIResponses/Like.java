/*
 * Declares LikeResponse, a BaseResponse whose payload type is left as Object.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

public class Like 
{
	public class LikeResponse extends BaseResponse<Object> { }
}
