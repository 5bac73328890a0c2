// Stand-in for the Google Analytics v1 SDK class com.google.android.apps.analytics.GoogleAnalyticsTracker
// (not served by any registry). The app only declares a field of this type and never uses it, so the
// type alone is enough.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {
}
