/*
 * Defines the login response by binding BaseResponse to LoginDataFields. That payload carries the
 * logged-in AccountOwner and an int intro flow status id.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class Login 
{
    public class LoginResponse extends BaseResponse<LoginDataFields> {}

    public class LoginDataFields implements Serializable 
    {
    	private static final long serialVersionUID = 3842495718401502355L;
    	
    	public int introFlowStatusID;
    	public AccountOwner loggedinAccount;
    }
}
