/*
 * Defines the category search response, whose payload lists ItemCategoryWrapper entries. Each
 * entry is a category with a count that ExpertiseComparer can order.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchCategories
{
	 public class SearchCategoriesResponse extends BaseResponse<SearchCategoriesDataFields>
	 {

	 }
	 
	 public class SearchCategoriesDataFields implements Serializable 
	 {
	    private static final long serialVersionUID = -450723817654420L;
	    public ArrayList<ItemCategoryWrapper> availableCategories;
	 }
	
}
