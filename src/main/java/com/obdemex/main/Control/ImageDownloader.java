/*
 * Downloads the image at the first given URL on a background thread and decodes it into a Bitmap.
 * It reports fixed progress milestones (10, 30, 50, 90, 99) rather than bytes read. On the UI
 * thread, it hands progress and the final result to the listener.
 */
package com.obdemex.main.Control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {
	
	AsyncResultInterface listener;
	
	public ImageDownloader(AsyncResultInterface listener){
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... src) {
		Bitmap myBitmap=null;
		HttpURLConnection connection = null;
		InputStream input = null;
		
		try {
			Loger.d("ImageLoad", "loading : " + src);
			
	        URL url = new URL(src[0]);
	        publishProgress(10);
	        
	        connection = (HttpURLConnection) url.openConnection();
	        publishProgress(30);
	        
	        connection.setDoInput(true);
	        
	        connection.connect();
	        publishProgress(50);
	        
	        input = connection.getInputStream();
	        publishProgress(90);
	        
	        myBitmap=  BitmapFactory.decodeStream(input);
	        publishProgress(99);
	        
	    } catch (IOException e) {
	    	Loger.d("ImageLoad", e.getMessage() + " - error loading : " + src);
	    } finally {
	    	if (input != null) {
	    		try {
	    			input.close();
	    		} catch (IOException e) {
	    			Loger.d("ImageLoad", e.getMessage() + " - error closing : " + src);
	    		}
	    	}
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    }
	    return myBitmap;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		super.onProgressUpdate(values);
		// Only the first value is forwarded, since each publishProgress call above sends a single
		// number.
		listener.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		listener.onResult(image);
		
	}

}
