/*
 * Defines the picture upload response, whose payload UploadPictureFields carries a single imageURL
 * string.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class UploadPicture 
{
	public class UploadPictureResponse extends BaseResponse<UploadPictureFields> {}
	
	public class UploadPictureFields implements Serializable
	{
		private static final long serialVersionUID = 73724872994604131L;
		public String imageURL; 
	}
}
