/*
 * Response wrapper for calls whose payload is an untyped Object, with no fields of its own.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

public class EmptyResponse {

    public class EmptyApiResponse extends BaseResponse<Object> {

    }
}
