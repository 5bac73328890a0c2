/*
 * Builds styled, partly clickable text by appending HTML font fragments to one buffer and
 * recording which appended texts should react to clicks. getString renders the buffer with
 * Html.fromHtml, then finds each recorded text in the rendered plain text and attaches its
 * ClickableSpan, so all appends must come before getString. The buffer and the recorded parts are
 * never reset.
 */
package com.obdemex.main.Control;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;

public class spannedTextUtil {

	
	private StringBuilder mBuilder = new StringBuilder("");
	/**
	 * Keeps the clickable texts in append order, which getString relies on to match repeated texts
	 * one after another.
	 */
	ArrayList<clickableString> parts = new ArrayList<clickableString>();
	private class clickableString {
		String value;
		ClickableSpan clicked;
		public clickableString(String value,ClickableSpan clicked){
			this.value = value;
			this.clicked = clicked;
		}
	}
	
	/**
	 * Each constant pairs an HTML template, whose %s slot receives the text, with the hex color
	 * that clickable spans use as their link color.
	 */
	public static enum SpannedColor {
		boldText("<font size=\"14sp\" color=\"#5b5b5b\"><b>%s</b></font>", "#5b5b5b"),
		plainText("<font size=\"14sp\" color=\"#C0BCB3\">%s</font>" ,"#C0BCB3"),
		darkText("<font size=\"14sp\" color=\"#5b5b5b\">%s</font>" ,"#5b5b5b"),
		orangeText("<font size=\"14sp\" color=\"#FF7400\">%s</font>" ,"#FF7400"),
		tag_blue("<font size=\"14sp\" color=\"#44accd\">%s</font>" ,"#44accd"),
		feed_bold_blue("<font size=\"14sp\" color=\"#20aeda\"><b>%s</b></font>" ,"#20aeda"),
		tag_light_blue("<font size=\"14sp\" color=\"#9ddbef\">%s</font>" ,"#9ddbef");
		
		private String spannedStyle;
		private String spannedColor;
		private SpannedColor(String style,String color){
			spannedColor = color;
			spannedStyle = style;
		}
	}
	
	public static final String boldText = "<font size=\"14sp\" color=\"#5b5b5b\"><b>%s</b></font>";
	public static final String plainText = "<font size=\"14sp\" color=\"#C0BCB3\">%s</font>";
	public static final String darkText = "<font size=\"14sp\" color=\"#5b5b5b\">%s</font>";
	public static final String orangeText = "<font size=\"14sp\" color=\"#FF7400\">%s</font>";
	
	
	/**
	 * The text goes into the template as-is, so any markup characters in it are rendered as HTML,
	 * and the recorded value may then not be found in the rendered string.
	 */
	public spannedTextUtil append(final String text,final SpannedColor textStyle,final OnSpannedClick onClick) {
		//format the text with the given style and register it as clickable
		mBuilder.append(String.format(textStyle.spannedStyle, (text)));
		parts.add(new clickableString(text,
		new ClickableSpan() {
	
	      @Override
	      public void onClick(View widget) {
	    	  onClick.spannedTextClicked(widget);
	      }
	      
	      @Override
	       public void updateDrawState(TextPaint ds) {
	        	// linkColor is set before super so the span paints in the style's color, and
	        	// underlining is turned off after super, which turns it on.
	        	ds.linkColor = Color.parseColor(textStyle.spannedColor);
	              super.updateDrawState(ds);
	              ds.setUnderlineText(false);
	       }
	   }
		));

		return this;
	}
	public spannedTextUtil append(final String text,final SpannedColor color) {
		mBuilder.append(String.format(color.spannedStyle, (text)));
		return this;
	}
	public spannedTextUtil append(final String text) {
		mBuilder.append(text);
		return this;
	}
	

	/**
	 * Each clickable text is searched in the rendered string starting where the previous match
	 * ends, so repeated texts receive spans in append order. Values are trimmed because the
	 * surrounding spaces may not survive Html.fromHtml.
	 */
	public SpannableString getString(){
		SpannableString ss = new SpannableString(Html.fromHtml(mBuilder.toString()));
		int indexFound = 0;
		for(clickableString clickable:parts){
			String value = clickable.value.trim();
			int found = ss.toString().indexOf(value,indexFound);
			// A value that is not found gets no span and does not move the search start.
			if(found == -1){
				Loger.d("Spanned String","value : " + clickable.value+" not found");
			}
			else {
				// For example, appending "Hi " as plainText and then "Bob" as clickable renders
				// "Hi Bob"; "Bob" is found at 3 and spanned from 3 to 6.
				ss.setSpan(clickable.clicked, found, found + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				indexFound = found + value.length();
			}
				
		}
		return ss;
	}
	
	public interface OnSpannedClick {
		void spannedTextClicked(View widget);
	}

}
