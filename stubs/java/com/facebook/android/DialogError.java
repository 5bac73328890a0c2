// Stand-in for the old Facebook Android SDK class com.facebook.android.DialogError (not served by any
// registry). The app only names it as a parameter type.
package com.facebook.android;

public class DialogError extends Throwable {
}
