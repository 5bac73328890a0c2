/*
 * Defines the picture search response, whose payload is the PictureResultItem list itself rather
 * than a fields object. Each item gives a preview and a full image URL, pixel height and width,
 * credits and a safe URL.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchPictures 
{
	public class SearchPicturesResponse extends BaseResponse<ArrayList<PictureResultItem>> implements Serializable
	{
		private static final long serialVersionUID = -54489123275L;
	}
	
	public class PictureResultItem implements Serializable
	{
		private static final long serialVersionUID = 1610447511968850118L;
		
		public String previewImageURL;		
		public String imageURL;
		public int imageHeight;
		public int imageWidth;		
		public String credits;		
		public String safeURL;
	}
}
