/*
 * Loads each Font from assets once into a singleton list and returns the Typeface for a constant.
 * The list is indexed by mAttributeIndex, and ArrayList.add(index, ...) throws when the index is
 * beyond the current size. So the indexes must run 0, 1, 2 in declaration order.
 */
package com.obdemex.main.Control;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

public class FontHelper {
	
	private static FontHelper mInstance;
	
	public enum Font{
		
		BREE("fonts/bree_serif_regular.ttf",0),
		PACIFICO("fonts/pacifico.ttf",1),
		OBDEMEX("fonts/obdemex.ttf",2);
			
		
		public String mResId;
		public int mAttributeIndex;
		
		Font(String resId,int attributeIndex){
			mResId = resId;
			mAttributeIndex = attributeIndex;
			
		}		
		
		
		/**
		 * Returns null when no constant has that index, for example code 3.
		 */
		public static Font mapIntToValue(int code) {
	        for (Font font : Font.values()) {
	            if (code == font.mAttributeIndex ) {
	                return font;
	            }
	        }
	        return null;
	    }
		
	}
	
	public Context mCtx;
	public static FontHelper getInstance(Context ctx){
		if(mInstance==null)
			mInstance = new FontHelper(ctx.getApplicationContext());
		return mInstance;
	}
	
	private ArrayList<Typeface> mFonts = new ArrayList<Typeface>();
	
	private FontHelper(Context ctx){
		for(Font currFont:Font.values()){
			Typeface tf = Typeface.createFromAsset(ctx.getResources().getAssets(),
					currFont.mResId);
			mFonts.add(currFont.mAttributeIndex, tf);
		}
	}

	public Typeface getFont(Font fontToReturn){
		return mFonts.get(fontToReturn.mAttributeIndex);
	}

}
