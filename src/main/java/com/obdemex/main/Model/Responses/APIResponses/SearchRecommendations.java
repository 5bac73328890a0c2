/*
 * Defines the recommendation search response by binding BaseResponse to
 * SearchRecommendationsDataFields. That payload holds the recommended items, an item count and the
 * category and location filters.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AvailableCategory;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.SearchRecommendationItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchRecommendations 
{
	public class SearchRecommendationsResponse extends BaseResponse<SearchRecommendationsDataFields> implements Serializable
	{
		private static final long serialVersionUID = -5448431719572106275L;
	}
	
	public class SearchRecommendationsDataFields implements Serializable 
	{
	    private static final long serialVersionUID = -5624289024987972200L;
	    public ArrayList<SearchRecommendationItem> recommendedItems;
	    public int itemsCount;
		/**
		 * Typed as List, unlike the ArrayList fields beside it.
		 */
		public List<AvailableCategory> availableCategories;
		public ArrayList<ItemLocation> availableLocations;
		/**
		 * Integer rather than int, so it can be null, whereas itemsCount defaults to 0.
		 */
		public Integer availableLocationFilterTypeID;
	}

}
