/*
 * Search result metadata: a suggestion flag and term, a boxed total, and a boxed location filter
 * type ID.
 */
package com.obdemex.main.Model.Responses;

public class ItemResponseFields {
	
	public boolean isSuggested;
	public String suggestedTerm;
	public Number totalResults;
	public Number availableLocationFilterTypeID;
	
	/**
	 * The fields are also public, so direct writes skip these accessors, which add no checks.
	 */
	public Number getAvailableLocationFilterTypeID() {
		return availableLocationFilterTypeID;
	}
	public void setAvailableLocationFilterTypeID(
			Number availableLocationFilterTypeID) {
		this.availableLocationFilterTypeID = availableLocationFilterTypeID;
	}
	public boolean getIsSuggested() {
		return isSuggested;
	}
	public void setIsSuggested(boolean isSuggested) {
		this.isSuggested = isSuggested;
	}
	public String getSuggestedTerm() {
		return suggestedTerm;
	}
	public void setSuggestedTerm(String suggestedTerm) {
		this.suggestedTerm = suggestedTerm;
	}
	public Number getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(Number totalResults) {
		this.totalResults = totalResults;
	}	
	
	

}
