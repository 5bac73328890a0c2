/*
 * Serializable crop box with integer height, width and x and y offsets.
 */
package com.obdemex.main.Model.Requests.NewRecommendation;

import java.io.Serializable;

public class ReqCropData  implements Serializable{

	private static final long serialVersionUID = 5654624927524860030L;
	public int H;
	public int W;
	public int X;
	public int Y;
	/**
	 * Sets all four fields to zero, the same value int fields get by default. A new instance is
	 * therefore a zero-size box at offset 0,0.
	 */
	public ReqCropData (){
		H = 0;
		W = 0;
		X = 0;
		Y = 0;
	}
}
