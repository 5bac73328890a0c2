/*
 * Gathers static helpers used across the app: building, sending and reading HTTP requests, logging
 * and reporting failures, location distance and unit conversion, keyboard control, URL encoding,
 * relative time text, and releasing a screen's view tree. The HTTP path runs through
 * executeHttpToJson. It builds either a GET with the params in the query or a multipart POST, in
 * both cases flattening the Bundle through paramsToList, then asks for gzip, runs the request on a
 * fresh AndroidHttpClient and reads the body with responseToJson. Relative time strings parse a
 * UTC server timestamp and pick a TimeEnum unit for the gap to the current clock. No state is kept
 * between calls apart from the constants.
 */
package com.obdemex.main.Control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obdemex.main.Model.Enums.TimeEnum;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.ObdemexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.acra.ACRA;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Tools {
	public static final boolean DEBUG = false;
	public static final boolean ACRA_ENABLED = true;
	
	/**
	 * Selects how executeHttpToJson builds its request; IMAGE_KEY names the form field whose value
	 * buildPostRequest treats as a file path rather than as text.
	 */
	public static enum RequestTypeEnum {
		POST, GET;
		public static final String IMAGE_KEY = "image";
	}
    /**
     * Both timeouts are in milliseconds, 240000 / 60000 = 4 minutes, and within this class they
     * are applied only through buildHttpParams.
     */
    private static final int TIMEOUT_SOCKET = 240000;//4 minutes
    private static final int TIMEOUT_CONNECTION = 240000;//4 minutes
    
	/**
	 * Returns true whenever getActiveNetworkInfo is non-null; the connected state of that network
	 * is not examined.
	 */
	public static boolean haveNetworkConnection(Context ctx) {
	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	    
	    return cm.getActiveNetworkInfo() != null;
	}
	public static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params)
			throws URISyntaxException {

		// A null Bundle sends the Uri unchanged. Otherwise Uri.Builder encodes each pair, so a
		// NumbersList value becomes repeated keys such as ids=1&ids=2.
		if (params == null) {
			// No params were given or they have already been
			// attached to the Uri.
			request.setURI(new URI(uri.toString()));
		} else {
			Uri.Builder uriBuilder = uri.buildUpon();

			// Loop through our params and append them to the Uri.
			List<BasicNameValuePair> params_list = paramsToList(params);
			for (BasicNameValuePair param : params_list) {
				uriBuilder.appendQueryParameter(param.getName(), param
						.getValue());
			}
			
			uri = uriBuilder.build();
			request.setURI(new URI(uri.toString()));
		}
	}
	/**
	 * Flattens a Bundle into name/value pairs in keySet order. Null values are dropped, a
	 * NumbersList adds one pair per element under the same key, and anything else is added through
	 * toString. The Bundle must not be null, since size() is called first.
	 */
	public static List<BasicNameValuePair> paramsToList(Bundle params) {
		ArrayList<BasicNameValuePair> formList =
				new ArrayList<BasicNameValuePair>(params.size());
		for (String key : params.keySet()) {
			Object value = params.get(key);

			// We can only put Strings in a form entity, so we call the toString()
			// method to enforce.
			if (value != null) {
				if (NumbersList.class.isInstance(value)) {
					NumbersList numbersList =  (NumbersList)value;
					if(numbersList != null && numbersList.list != null){
						for(Object currValue:numbersList.list){
							formList.add(new BasicNameValuePair(key,currValue.toString()));
						}
					}
				}
				else{
					formList.add(new BasicNameValuePair(key, value.toString()));
				}
			}
		}

		return formList;
	}
	
	public static HttpRequestBase buildGetRequest(Uri action, Bundle bundleParams) throws URISyntaxException
	{
		// Parameters travel in the query string, and the accept header asks the server for a JSON
		// body.
		HttpRequestBase request = new HttpGet();
		Tools.attachUriWithQuery(request, action, bundleParams);
		request.addHeader("accept", "application/json");
		return request;
	}
	
	
	/**
	 * Every parameter is sent as a part of a browser-compatible multipart body posted to the bare
	 * action Uri, never in the query string.
	 */
	public static HttpRequestBase buildPostRequest(Uri action, Bundle bundleParams) throws URISyntaxException, UnsupportedEncodingException
	{
		HttpRequestBase request = new HttpPost();
		request.setURI(new URI(action.toString()));
		
		HttpPost postRequest = (HttpPost)request;
		List<BasicNameValuePair> nameValuePairs = Tools.paramsToList(bundleParams);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (int index = 0; index < nameValuePairs.size(); index++) {
			// The match against IMAGE_KEY ignores case, so a key "Image" is also sent as a file;
			// its value must be a readable path by the time the entity is written.
			if (nameValuePairs.get(index).getName().equalsIgnoreCase(
					RequestTypeEnum.IMAGE_KEY)) {
				// If the key equals to "image", we use FileBody to upload
				// the file at the given path
				entity.addPart(nameValuePairs.get(index).getName(), new FileBody(
						new File(nameValuePairs.get(index).getValue())));
			} else {
				// Otherwise, we use StringBody to create StringBody
				// for uploading
				entity.addPart(nameValuePairs.get(index).getName(),
						new StringBody(nameValuePairs.get(index).getValue()));
			}
		}
		
		postRequest.setEntity(entity);
		
		return request;
	}
	/**
	 * Sets connect and read timeouts of four minutes each; a connect attempt, or a wait between
	 * incoming data, that lasts longer than that fails the request.
	 */
	public static HttpParams buildHttpParams(){
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = TIMEOUT_CONNECTION;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = TIMEOUT_SOCKET;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return httpParameters;
	}
	public static String responseToJson(HttpResponse response)
			throws ParseException, IOException {
		// The body stream is unwrapped from gzip when the response declares it, and this happens
		// before the status is checked, so the stream is taken even when null is returned.
		InputStream inputStream= AndroidHttpClient.getUngzippedContent(response.getEntity());
		
		StatusLine responseStatus = response.getStatusLine();
		// A missing status line counts as 0, which falls through to null.
		int statusCode = responseStatus != null ? responseStatus
				.getStatusCode() : 0;
				
			// Besides 200, the bodies of 500, 403 and 406 responses are also read, so callers
			// receive the server's error JSON; any other code, for example 404, yields null.
			if ((statusCode == 200) || ( statusCode==500) || ( statusCode==403) || ( statusCode==406) ) {
				
				BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder jsonReceived = new StringBuilder();
				String line;
				// readLine strips line breaks and they are not added back, so a body made of the
				// two lines "{" and "}" becomes "{}".
				while ((line = r.readLine()) != null) {				
					jsonReceived.append(line);
				}
				return jsonReceived.toString();
			} else {
				return null;
		}
	}
	

    /**
     * Executes a GET or POST request and returns the response body, or null for an unexpected status.
     */
	public static String executeHttpToJson(Bundle params, Uri action, String TAG, RequestTypeEnum type) throws URISyntaxException, ClientProtocolException, IOException

	{	
		// Building errors such as a bad URI or a failed encoding propagate before any client is
		// created.
		HttpRequestBase request = null;
		switch(type)
		{
		case POST:
			request = buildPostRequest(action, params);
			break;
		case GET:
			request = buildGetRequest(action, params);
			break;
		}
		AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);		
        // A new client is created for every call and closed in the finally block, so no connection
        // is reused across requests.
        AndroidHttpClient httpClient=AndroidHttpClient.newInstance("android");
		Loger.d(TAG, "Executing request: " + request.getURI().toString());
		HttpResponse response;
		String jsonReceived;
		
		try {
			long start= System.currentTimeMillis();
			response = httpClient.execute(request);			
			long end= System.currentTimeMillis();			
			// Elapsed time is logged in whole seconds; 2500 ms logs as 2.
			Loger.d(TAG,"took : "+((end-start)/1000)+" seconds");
			jsonReceived = Tools.responseToJson(response);
			// A null body means an unexpected status. It is logged and sent to ACRA as a handled
			// exception, then still returned to the caller as null.
			if(jsonReceived == null ){
				Loger.d("ERROR", "got null from : "+request.getURI().toString());
				reportErorToAcra("got null from : "+request.getURI().toString());
			}
		}
		finally{
			// When HttpClient instance is no longer needed, shut down the
		    // connection manager to ensure immediate deallocation of all
		    // system resources
			httpClient.close();
		}
		return jsonReceived;
	}
	/**
	 * Only logs and never rethrows. The order of the checks matters: UnsupportedEncodingException
	 * and ClientProtocolException are both IOException subclasses, so they must be tested before
	 * the generic IOException branch to keep their own messages.
	 */
	public static void checkException(Exception e, String TAG){

		if (e instanceof URISyntaxException) {
			// URI syntax was incorrect.
			Loger.e(TAG, "URI syntax was incorrect.", e);
		} else if (e instanceof UnsupportedEncodingException) {
			// A UrlEncodedFormEntity was created with an unsupported encoding.
			Loger.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
		} else if (e instanceof ClientProtocolException) {
			// There was a problem when sending the request.
			Loger.e(TAG, "There was a problem when sending the request.", e);
		} else if (e instanceof IOException) {
			// There was a problem when sending the request.
			Loger.e(TAG, "There was a problem when sending the request.", e);
		} else if (e instanceof InterruptedException) {
			// Something was interrupted.
			Loger.e(TAG, "Something was interrupted.", e);
		} else if (e instanceof  ObdemexApplication.SessionException) {
			// Creating the session from the server failed.
			Loger.e(TAG, "ERROR CREATING SESSION FROM SERVER. " +e.getMessage(), e);
		} else {
			// An unknown error occurred.
			Loger.e(TAG, "Unknown error. ", e);
		}
	}
	/**
	 * Wrapping the message in a fresh Exception gives ACRA a stack trace of this call site, and
	 * the report goes out as a handled exception.
	 */
	public static void reportErorToAcra(String msg){
		Exception e = new Exception(msg);
		ACRA.getErrorReporter().handleException(e);
	}
	/**
	 * A click routed to this listener is consumed with no effect.
	 */
	public static View.OnClickListener emptyOnClick() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
	}
	/**
	 * Scans every installed application's package name for an exact, case-sensitive match.
	 */
	public static boolean isPackageExists(Context ctx,String targetPackage){
	    PackageManager pm = ctx.getPackageManager();
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    for (ApplicationInfo packageInfo : packages) {
	        if(packageInfo.packageName.equals(targetPackage))return true;
	    }
	    return false;
	}
	
	/**
	 * Returns the distance in meters from currLoc to the given point. A null currLoc returns 0,
	 * the same result as a point at the current location.
	 */
	public static float getDistanceFromCurrent(Location currLoc,double lat, double longti) {
		
		float distance=0;
		if(currLoc != null){
			Location objectLocation=new Location("");
			objectLocation.setLatitude(lat);
			objectLocation.setLongitude(longti);;
			distance =currLoc.distanceTo(objectLocation);
		}
		
		return distance;
	}
	/**
	 * Uses 0.000621371 miles per meter, e.g. 1000 m gives 0.621371 miles.
	 */
	public static float convertMetersToMiles(float distanceInMetres) {
		// converting meters to miles
		float distanceInMiles = (float)  (distanceInMetres * 0.000621371);
		
		return distanceInMiles;
	}
	/**
	 * Dividing by the same factor reverses convertMetersToMiles; the cast truncates, so 1 mile
	 * gives 1609 meters rather than 1609.34.
	 */
	public static int convertMilesToMeters(int distanceInMiles) {
		// converting miles to meters
		int distanceInMetres = (int)  (distanceInMiles / 0.000621371);
		
		return distanceInMetres;
	}
	public static void hideKeyboards(Activity activity){  
	    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    View focusedView = activity.getCurrentFocus();
	    // Nothing is focused, so there is no keyboard to hide
	    if(focusedView == null)
	    	return;
		  inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 
				  0);
	}
	public static void showKeyboard(Activity activity){
		InputMethodManager imm =(InputMethodManager)activity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard if it is already showing, so two calls in a row
		// return it to its starting state.
		imm.toggleSoftInput(0, 0);	
	}
	/**
	 * URLEncoder turns spaces into "+", which is replaced with "%20", e.g. "a b&c" becomes
	 * "a%20b%26c". If UTF-8 encoding fails, the input is returned unchanged.
	 */
	public static String EncodeString(String stToEncode) {
		try {
			stToEncode = URLEncoder.encode(stToEncode, "utf-8").replace("+",
					"%20");

		} catch (UnsupportedEncodingException e) {
			Loger.d("ENCODE", "error encoding : " + stToEncode + " : "
					+ e.getMessage());
		}

		return stToEncode;
	}
	public static String calculateTimeDiffrence(String timeFromServer,TimeStringFormat wantedStringFormat,Context ctx) {
		String diffrence = "";
		//receive diffrence in milliseconds
		long diffInMilliseconds = getDiffrenceBetweenDatesInMilliseconds(timeFromServer);
		// A negative gap, meaning a server time later than now, returns an empty string.
		if(diffInMilliseconds <0){
			Loger.e("Tools- calculateTimeDiffrence", "TimeFromServer cann't be earlier that current!");
			return diffrence;
		}
		
		//===========find on what time unit to display the diffrence===================
		TimeEnum numberRepresentedByTimeEnum = null;
		// Each branch divides the gap by a unit's multiplier and keeps the first unit whose count
		// stays below that unit's total units in its period, running from MINUTES upward. The
		// final branch is the exact complement of the MONTHS test, so YEARS takes every remaining
		// case and a unit is always chosen.
		if(diffInMilliseconds/TimeEnum.MINUTES.getTimeMultiplier()< TimeEnum.MINUTES.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.MINUTES;
		else if(diffInMilliseconds/TimeEnum.HOURS.getTimeMultiplier()< TimeEnum.HOURS.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.HOURS;
		else if(diffInMilliseconds/TimeEnum.DAYS.getTimeMultiplier()< TimeEnum.DAYS.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.DAYS;
		else if(diffInMilliseconds/TimeEnum.WEEKS.getTimeMultiplier()< TimeEnum.WEEKS.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.WEEKS;
		else if(diffInMilliseconds/TimeEnum.MONTHS.getTimeMultiplier() < TimeEnum.MONTHS.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.MONTHS;
		else if(diffInMilliseconds/TimeEnum.MONTHS.getTimeMultiplier() >= TimeEnum.MONTHS.getTotalUnitsInTimePeriod())
			numberRepresentedByTimeEnum = TimeEnum.YEARS;
		//===============================================================================
		
		//build the diffrence string based on wantedStringFormat
		if(wantedStringFormat.getCode() == TimeStringFormat.TIME_FORMAT_SHORT.getCode()){
			// In the short format, a gap classified as MONTHS is shown as a count of weeks with
			// the weeks suffix.
			if(numberRepresentedByTimeEnum == TimeEnum.MONTHS )
				diffrence = (diffInMilliseconds/TimeEnum.WEEKS.getTimeMultiplier())+TimeEnum.WEEKS.getStrShort(ctx);
			else
				diffrence = (diffInMilliseconds/numberRepresentedByTimeEnum.getTimeMultiplier())+numberRepresentedByTimeEnum.getStrShort(ctx);
			
		}
		else {
			// In the long format, a count of 0 or 1 uses the singular text with no number; any
			// other count gives the count, a space and the plural text.
			if(diffInMilliseconds/numberRepresentedByTimeEnum.getTimeMultiplier()==1||diffInMilliseconds/numberRepresentedByTimeEnum.getTimeMultiplier()==0)
				diffrence = numberRepresentedByTimeEnum.getStrLongSingle(ctx);
			else
				diffrence = (diffInMilliseconds/numberRepresentedByTimeEnum.getTimeMultiplier())+" "+numberRepresentedByTimeEnum.getStrLongPlural(ctx);
		}
		return diffrence;
	}

	/**
	 * method to convert the time format that will be sent from the server into Milliseconds
	 * @param timeFromServer string formatted as:  DateFormat("yyyy-MM-dd'T'HH:mm:ss")
	 * @return the time in milliseconds since 1970
	 */
	private static long parseServerTimeToMilliseconds(String timeFromServer ){
		// An unparseable string has its stack trace printed and leaves 0, the epoch, so callers
		// see a gap equal to the whole current time.
		long createTimeMillis = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// => Date is in UTC now
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = formatter.parse(timeFromServer);
			createTimeMillis = date.getTime(); // => Epoch millis

		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return createTimeMillis;
	}
	public static boolean isTimeFromToday(String createdTime){
		long diffInMilliseconds = getDiffrenceBetweenDatesInMilliseconds(createdTime);
		// True when the timestamp is not in the future and the gap, counted in HOURS units, is
		// below HOURS' total units in its period. This measures elapsed time, not the calendar
		// day.
		if((diffInMilliseconds/TimeEnum.HOURS.getTimeMultiplier())<TimeEnum.HOURS.getTotalUnitsInTimePeriod() && diffInMilliseconds>=0){
			return true;
		}
		return false;
	}
	private static long getDiffrenceBetweenDatesInMilliseconds(String createdDateTime){
		//receive diffrence in milliseconds
		long timeFromServerInMilliseconds = parseServerTimeToMilliseconds(createdDateTime);
		long currentTimeInMilliseconds = new Date().getTime();
		
		// The result is the current clock minus the parsed UTC time, in milliseconds, and is
		// positive for past timestamps.
		return currentTimeInMilliseconds-timeFromServerInMilliseconds;
	}
	
	
	/**
	 * Walks the activity's content view tree, detaching listeners and drawables and emptying every
	 * group, then requests a garbage collection. Any Throwable is swallowed, so this never throws,
	 * and the activity's views are unusable afterwards.
	 */
	public static void unbindReferences(Activity activity)
	{
	    try
	    {
	    	View view = activity.findViewById(android.R.id.content);
	    	if(view!=null)
	    	{
		         unbindViewReferences(view);
		         if(view instanceof ViewGroup)
		           unbindViewGroupReferences((ViewGroup)view);
	    	}
	        System.gc();
	    }
	    catch(Throwable e){}
	}

	/**
	 * Works depth-first: each child is cleared and its own subtree emptied before this group's
	 * removeAllViews, because removed children could no longer be reached through getChildAt. The
	 * child count is read once, before the loop.
	 */
	private static void unbindViewGroupReferences(ViewGroup viewGroup)
	{
	    int nrOfChildren = viewGroup.getChildCount();
	    for(int i=0; i<nrOfChildren; i++)
	    {
	        View view = viewGroup.getChildAt(i);
	        unbindViewReferences(view);
	        if(view instanceof ViewGroup)
	            unbindViewGroupReferences((ViewGroup)view);
	    }
	    try
	    {
	        // Some ViewGroup subclasses refuse removeAllViews by throwing; the error is caught so
	        // the walk still finishes.
	        viewGroup.removeAllViews();
	    }
	    catch(Throwable e){}
	}
	/**
	 * Each listener reset sits in its own try, so one failing setter does not skip the rest.
	 */
	private static void unbindViewReferences(View view)
	{
		try{view.setOnClickListener(null);
	    }catch(Throwable e){}
		try{view.setOnCreateContextMenuListener(null);
	    }catch(Throwable e){}
		try{view.setOnFocusChangeListener(null);
	    }catch(Throwable e){}
		try{view.setOnKeyListener(null);
	    }catch(Throwable e){}
		try{view.setOnLongClickListener(null);
	    }catch(Throwable e){}
		try{view.setOnClickListener(null);
	    }catch(Throwable e){}
		
	    //Cleaning up the background
		Drawable bkg = view.getBackground();
		// Clearing the drawable callbacks removes the drawables' references back to the view.
		if(bkg != null)
			bkg.setCallback(null);
	    if(view instanceof ImageView)
	    {
	        ImageView imageView = (ImageView) view;
	        Drawable drawable = imageView.getDrawable();
	        if(drawable != null)
	            drawable.setCallback(null);
	        imageView.setImageDrawable(null);
	        imageView.setBackgroundDrawable(null);
	    }
	    // After destroy the WebView can no longer be used, so this must be the last thing done
	    // with it.
	    if(view instanceof WebView)
	    {
	        ((WebView)view).destroyDrawingCache();
	        ((WebView)view).destroy();
	    }
	}
	
}
