/*
 * Defines the inline item search response. Its payload carries two separate InlineItem lists,
 * items and recommendations, plus an int totalResults that reads 0 when unset.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchInLineItems 
{
    public class SearchInLineItemsResponse extends BaseResponse<SearchInLineItemsDataFields> {}
    
    public class SearchInLineItemsDataFields implements Serializable
    {
    	private static final long serialVersionUID = -5516328996566039194L;
    	
    	public ArrayList<InlineItem> items;
    	public ArrayList<InlineItem> recommendations;
    	public int totalResults;
    }
    
}
