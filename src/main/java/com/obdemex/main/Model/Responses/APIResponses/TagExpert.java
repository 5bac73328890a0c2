/*
 * Defines the tag expert response, whose payload lists TaggedCategoryFields entries. Each entry
 * pairs an int category id with the total number of tags received in that category.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class TagExpert
{
	public class TagExpertResponse extends BaseResponse<TagExpertResponseFields>
	{

	}

	public class TagExpertResponseFields implements Serializable
	{
		private static final long serialVersionUID = 7379994604131L;
	    public ArrayList<TaggedCategoryFields> taggedCategoriesStats;
	}

	public class TaggedCategoryFields implements Serializable
	{
	    private static final long serialVersionUID = -1074336202647180463L;
		/**
		 * Both ints read 0 when never assigned.
		 */
		public int categoryID;
		public int totalTagsReceived;
	}

}
