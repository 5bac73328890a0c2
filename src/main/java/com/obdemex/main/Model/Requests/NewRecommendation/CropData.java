/*
 * Carries crop height, width and x and y offsets as boxed numbers, each null until set.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

public class CropData {
	public Number h;
	public Number w;
	public Number x;
	public Number y;
	
	
}
