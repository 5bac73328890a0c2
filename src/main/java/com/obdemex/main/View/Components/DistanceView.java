/*
 * Text view that shows how far an item is from the last known location, in miles, and hides itself
 * when the distance cannot be computed, is zero or is above a configured maximum.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.View.Base.BaseActivity;

public class DistanceView extends TextView
{

	public DistanceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setDistance(String itemLatitude, String itemLongitude, BaseActivity mBaseActivity){
		
		if(itemLatitude!=null && itemLongitude!=null && mBaseActivity != null)
		{
			// Coordinates arrive as strings and are parsed with Double.valueOf, so non-numeric
			// text throws NumberFormatException.
			float metersDistance = Tools.getDistanceFromCurrent(mBaseActivity.getLastKnownLocation(), Double.valueOf(itemLatitude), Double.valueOf(itemLongitude));
			float milesDistance = Tools.convertMetersToMiles(metersDistance);

			if (checkDistanceIsLowerThenMax(milesDistance) && milesDistance != 0)
			{
				setVisibility(View.VISIBLE);
				setText(convertDistanceToString(milesDistance));
			}
			else {
				setVisibility(View.GONE);
			}
		}
		else {
			setVisibility(View.GONE);
		}
		
		
	}
	
	private boolean checkDistanceIsLowerThenMax(float distacneInMiles){
		// The configured maximum is multiplied by 0.000621371 miles per meter, so it is read as
		// meters: 16093 becomes about 10 miles.
		return distacneInMiles <= Double.valueOf(AppKeys.getInstance(getContext()).getValue(AppKeys.API_DEFAULT_MAX_DISTANCE_FOR_DISPLAY)) * 0.000621371;
	}
	
	private String convertDistanceToString(float distacneInMiles){
		// Values are compared at one decimal place: 0.96 formats to 1.0 and shows "1 mile", while
		// 2.34 shows "2.3 miles".
		String str = String.format("%.01f", distacneInMiles).equals(String.format("%.01f", 1f)) ? ("1 mile") : (String.format("%.01f", distacneInMiles)+" miles");
		return str;
	}

}
