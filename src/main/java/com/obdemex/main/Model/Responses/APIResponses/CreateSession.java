/*
 * Response model for creating a session; the session ID is typed as Number, so it accepts any
 * numeric width.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class CreateSession {
	
	
	public class CreateSessionResponse extends BaseResponse<CreateSessionDataFields>{
		
	}
	
	
	public class CreateSessionDataFields implements Serializable{

		private static final long serialVersionUID = -6593496789150685043L;
		public Number sessionID;
		
	}

}
