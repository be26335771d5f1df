// Stand-in for Crashlytics' Crashlytics kit: does nothing (no crash reports, no network).
package com.crashlytics.android;

public class Crashlytics {
}
