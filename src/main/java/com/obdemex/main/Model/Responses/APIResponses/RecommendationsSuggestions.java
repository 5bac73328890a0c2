/*
 * Models the account recommendation suggestions response. AccountRecommendationsSuggestions wraps
 * RecommendationSuggestionsDataFields, whose list groups SuggestedItem entries under each
 * ItemCategory. SuggestedItem also implements ObdemexItView.IsSnooxed, so a view can read and
 * change its snooxed flag in place.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.View.Components.ObdemexItView;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendationsSuggestions 
{
	public class RecommendationSuggestionsDataFields implements Serializable
	{
		private static final long serialVersionUID = 4687080524383013489L;
		
		public ArrayList<CategoryRecommendations> categoryItems;
	}
	
	public class CategoryRecommendations implements Serializable
	{
		private static final long serialVersionUID = -2356942183137761081L;
		
		public ItemCategory category;
		public ArrayList<SuggestedItem> suggestedItems;
	}
	
	public class SuggestedItem implements Serializable, ObdemexItView.IsSnooxed
	{		
		private static final long serialVersionUID = -2763266516396706715L;
		public int CategoryID;
		public ItemCategory SuggestionCategory;
		public String Image;
		public String ItemID;
		public String Title;
		/**
		 * Declared as Number rather than int, so these three can be null and accept any numeric
		 * subtype. Callers must null-check them before unboxing.
		 */
		public Number FriendUsed;
		public Number GroupID;
		public Number TotalUsed;
		public int SuggestionType;
		public boolean IsAlreadySnooxed;
		
		@Override
		public boolean getIsSnooxed() {
			return IsAlreadySnooxed;
		}
		@Override
		public void setSnooxed(boolean isSnooxed) {
			IsAlreadySnooxed = isSnooxed;
		}
	}

	public class SuggestedCategory implements Serializable
	{
		private static final long serialVersionUID = -7921547345817656044L;
		public Number categoryID;
		public String categoryIcon;
		public String categoryName;
	}
	
	public class AccountRecommendationsSuggestions extends BaseResponse<RecommendationSuggestionsDataFields>
	{
		
	}
	
}
