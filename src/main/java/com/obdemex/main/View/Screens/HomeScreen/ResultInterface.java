package com.obdemex.main.View.Screens.HomeScreen;

/**
 * HomeActivity matches resultCode against its SEARCH_PEOPLE and SEARCH_RECOMMENDATION values.
 */
public interface ResultInterface {
	/**
	 * deliver the result count of a search type
	 * 
	 * @param resultCode
	 *            the search type
	 * @param resultCount
	 *            the number of results found
	 */
	public void searchResultsReceived(int resultCode, int resultCount);
}
