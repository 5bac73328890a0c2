// Stand-in for the old Facebook Android SDK class com.facebook.android.FacebookError (not served by
// any registry). The app only names it as a parameter type.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
