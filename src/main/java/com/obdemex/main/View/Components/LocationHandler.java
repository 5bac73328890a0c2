package com.obdemex.main.View.Components;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.View.Base.BaseActivity;

/**
 * Passes each location update to the BaseActivity and keeps BaseActivity.LastKnownLocation as the
 * newest fix by timestamp.
 */
public class LocationHandler implements LocationListener
{
	public final static String NO_LOCATION_AVAILABLE = "999";

	BaseActivity				handler;

	public LocationHandler()
	{

	}

	/**
	 * Handler is the BaseActivity whose onNewLocation(Location) is called
	 * upon new locations
	 * 
	 * @param callerHandler
	 */
	public void setLocationHandler(BaseActivity callerHandler)
	{
		// Set this before the first update arrives; onLocationChanged calls it without a null
		// check.
		handler = callerHandler;
	}

	@Override
	public void onLocationChanged(Location locFromGps)
	{
		// called when the listener is notified with a location update
		handler.onNewLocation(locFromGps);
		Loger.d("LOCATION", "new location : " + locFromGps.getAltitude() + " , " + locFromGps.getLatitude() + " : " + locFromGps.getTime());
		// A fix that arrives late with an older or equal time does not replace the stored one.
		if(null == BaseActivity.LastKnownLocation)
			BaseActivity.LastKnownLocation = locFromGps;
		else if(locFromGps.getTime() > BaseActivity.LastKnownLocation.getTime())
				BaseActivity.LastKnownLocation = locFromGps;
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		// called when the location provider is turned off
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// called when the location provider is turned on
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// called when the status of the location provider changes
	}
}
