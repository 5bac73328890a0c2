/*
 * Defines the item search response, which has one extra layer. SearchItemsResponse carries
 * SearchItemsDataFieldsWrapper, and the results sit in that wrapper's searchItemResponse field, so
 * callers reach items in two hops. The inner fields hold the result items, the category and
 * location filters and an ItemResponseFields block.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AvailableCategory;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.ItemResponseFields;
import com.obdemex.main.Model.Responses.SearchResultItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchItems 
{
	  public class SearchItemsResponse extends BaseResponse<SearchItemsDataFieldsWrapper> implements Serializable
	  {
	      private static final long serialVersionUID = -54489572106275L;
	  }
	  
	  public class SearchItemsDataFieldsWrapper implements Serializable {
		    private static final long serialVersionUID = -56289024987970L;
	      /**
	       * Null until assigned, so check it before reading items.
	       */
	      public SearchItemsDataFields searchItemResponse;
	  }
	  
	  public class SearchItemsDataFields implements Serializable {
	    private static final long serialVersionUID = 4066554392871366746L;
	    public ArrayList<SearchResultItem> items;
	    public ArrayList<AvailableCategory> availableCategories;
	    public ArrayList<ItemLocation> availableLocations;
	    public ItemResponseFields itemResponseFields;
	  }
}
