// Stand-in for the old Facebook Android SDK class com.facebook.android.Facebook (not served by any
// registry). The app uses only its nested DialogListener interface.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
