/*
 * Groups the response types for the item data dictionary call. GetDataDictionaries carries
 * DictionariesDataFields, which holds a single ItemDictionary. That dictionary holds the display
 * list, the default display id, per-field edit permissions and the required properties.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.Model.Responses.ReviewDisplay;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemDataDictionary  
{
	/**
	 * These classes are inner, not static, so an instance can only be created against an enclosing
	 * ItemDataDictionary.
	 */
	public class GetDataDictionaries extends BaseResponse<DictionariesDataFields>
    {

    }

	public  class DictionariesDataFields implements Serializable {
		private static final long serialVersionUID = -4998636301328380125L;
		public ItemDictionary ItemDataDictionaries;
	}
	
    public class ItemDictionary implements Serializable 
    {
    	private static final long serialVersionUID = -5156198764049574625L;
    	public int defaultDisplayID;
    	public ArrayList<ReviewDisplay> displaysList;
    	public boolean IsAllowedToEditCategory;
        public boolean IsAllowedToEditFavoriteLink;
        public boolean IsAllowedToEditTitle;
        public boolean IsAllowedToEditProperties;
        public ArrayList<ItemPropertiesValues> requiredProperties;
    }
}
