// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookException (not served by any
// registry). The app only names it as a parameter type.
package com.facebook;

public class FacebookException extends RuntimeException {
}
