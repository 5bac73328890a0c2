/*
 * Holds an image URL and its recommendation id, which defaults to NO_RECOMMENDATION_ID (-1).
 */
package com.obdemex.main.View.Components;

public class ImageMetaData
{
	public String	urlToShow;
	public long	recommendationId;
	
	public static final int NO_RECOMMENDATION_ID = -1;
	
	public ImageMetaData() {
		recommendationId = NO_RECOMMENDATION_ID;
	}
}
