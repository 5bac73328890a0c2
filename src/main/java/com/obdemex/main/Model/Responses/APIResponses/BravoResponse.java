/*
 * A base response whose payload type is this same class; it declares no fields of its own.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

public class BravoResponse extends BaseResponse<BravoResponse> {

}
