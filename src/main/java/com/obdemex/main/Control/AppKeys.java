/*
 * Keeps app-wide key/value parameters from the server in one shared in-memory map, saved as JSON
 * in the default SharedPreferences together with the time they were saved. getInstance creates the
 * single instance, which loads any saved JSON straight away. loadParameters then chooses between
 * the saved values and a server fetch, based on that timestamp. A successful fetch merges the
 * server pairs into the map and writes the map and the timestamp back before notifying the caller.
 * getValue reads only from the map.
 */
package com.obdemex.main.Control;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obdemex.main.Model.Responses.APIResponses.AllKeys;
import com.obdemex.main.R;

import java.util.HashMap;

public class AppKeys {

	public static String API_DEFAULT_MAX_DISTANCE = "API_DEFAULT_MAX_DISTANCE";	
	public static String API_DEFAULT_MAX_DISTANCE_FOR_DISPLAY = "API_DEFAULT_MAX_DISTANCE_FOR_DISPLAY";	
	public static String OBDEMEX_IMAGE_HEIGHT = "OBDEMEX_IMAGE_HEIGHT";	
	public static String OBDEMEX_IMAGE_WIDTH = "OBDEMEX_IMAGE_WIDTH";	
	public static String OBDEMEX_API_IMAGE_CONTROLLER = "OBDEMEX_API_IMAGE_CONTROLLER";
	public static String MAX_EXPERTISE_PER_EXPERT = "MAX_EXPERTISE_PER_EXPERT";
	public static String OBDEMEX_MIN_API_VERSION = "OBDEMEX_MIN_API_VERSION";
	
	private static String KEYS_LAST_UPDATE = "AppKeys.KEYS_LAST_UPDATE";
	private static String KEYS_VALUES = "AppKeys.KEYS_VALUES";
	
	private HashMap<String,String> mKeys;
	private Context context;

	/**
	 * Compared with elapsed System.currentTimeMillis milliseconds; 1 * 1 * 1 is 1, so
	 * loadParameters reuses saved keys only when under 1 ms has passed since the last save.
	 */
	long maxUpadateInterval = 1 * 1 * 1;
	
	
	private static AppKeys instance;
	private static final int KEYS_NOT_SAVED = 0;
	
	/**
	 * Synchronized so that concurrent first calls build one instance; only the first caller's
	 * context is kept, and later ctx arguments are ignored.
	 */
	public static synchronized AppKeys getInstance(Context ctx){
		if (instance == null)
			instance = new AppKeys(ctx);
		
		return instance;
	}
	
	private AppKeys(Context ctx){
		mKeys = new HashMap<String, String>();
		
		context = ctx;
		loadSavedKeys();
	}
	
	public String getValue(String key){
		
		if (mKeys != null){
			return mKeys.get(key);
		}else{
			Loger.e("APP_KEYS", "tried to retrieve values when mkeys is null!!");
			loadSavedKeys();
			// nothing may have been saved yet
			return mKeys != null ? mKeys.get(key) : null;
		}		
	}
	
	/**
	 * Passing reload as true erases the stored values and timestamp, which forces the never-saved
	 * path and a server fetch. Only a first-ever fetch reports errors; a failed refresh falls back
	 * to the saved keys and still reports success.
	 */
	public void loadParameters(boolean reload, final OnLoadParametersFinish respondTo){
		
		if (reload){
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = shared.edit();
			editor.remove(KEYS_VALUES); 	
			editor.remove(KEYS_LAST_UPDATE); 	
			// commit writes synchronously, so the getLong read below already sees the removal and
			// returns the default 0.
			editor.commit();			
		}
		
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		
		long lastUPdateDate = shared.getLong(KEYS_LAST_UPDATE, 0);
		
		if (lastUPdateDate == 0){ //was never saved
			getKeysFromServer(respondTo);
		}else{
			if ((System.currentTimeMillis() - lastUPdateDate) < maxUpadateInterval){
				loadSavedKeys();
				respondTo.onSuccess();
			}else{
				getKeysFromServer(new OnLoadParametersFinish() {
					
					@Override
					public void onSuccess() {
						respondTo.onSuccess();						
					}
					
					@Override
					public void onError(String descOnError) {
						
						// The refresh failed, so the map is reloaded from the previously saved
						// JSON, and the caller proceeds with possibly older values.
						loadSavedKeys();
						respondTo.onSuccess();
					}
				});
			}			
		}
	}
	
	/**
	 * Replaces mKeys entirely with whatever is stored, and returns whether a saved value exists at
	 * all.
	 */
	public boolean loadSavedKeys(){
		
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		
		String jsonKeys = shared.getString(KEYS_VALUES, "");
		Gson gson = new Gson();
		mKeys = gson.fromJson(jsonKeys, HashMap.class);
		
		return shared.contains(KEYS_VALUES);
	}
	
	private void getKeysFromServer(final OnLoadParametersFinish respondTo){
		ApiAtomicMethods atomic = new ApiAtomicMethods(context);
				
		atomic.getAppKeys(new ApiAtomicMethods.OnAtomicCommandFinished<AllKeys.AllKeysResponse>() {
			
			@Override
			public void onAtomicSuccess(AllKeys.AllKeysResponse result) {
				// The map can be null here when loadSavedKeys found nothing to parse.
				if (mKeys == null){
					mKeys = new HashMap<String, String>();
				}
		

				// Merges rather than replaces: keys missing from this response keep their earlier
				// values and are saved again below.
				for (AllKeys.KeyNameValue param: ((AllKeys.AllKeysResponseFields) result.DataFields).parameters) {
					mKeys.put(param.parameterName, param.value);
				}
				
				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = shared.edit();
				
				editor.remove(KEYS_VALUES); 	
				editor.remove(KEYS_LAST_UPDATE); 	
				
				editor.putLong(KEYS_LAST_UPDATE, System.currentTimeMillis());					
				editor.putString(KEYS_VALUES, new Gson().toJson(mKeys));
				
								
				editor.commit();
				
				
				respondTo.onSuccess();					
				
			}
			
			@Override
			public void onAtomicErrorNotLogin() {
				
				// Not-logged-in failures pass an empty description, while other failures pass the
				// localized load_params_message text.
				respondTo.onError("");
			}
			
			@Override
			public void onAtomicError(String descOnError) {
				
				respondTo.onError(context.getString(R.string.load_params_message));
			}
		});
	}
	
	public interface OnLoadParametersFinish {
		
		public void onSuccess();		
		public void onError(String descOnError);

	}

}
