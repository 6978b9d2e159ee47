/*
 * Logs each lifecycle call at info level as an event word plus the activity's class name.
 */
package com.mivorio.dev245803.app306234;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the analytics service, which can't be had here: it logs each event with the
 * activity's class name.
 */
public final class ActivityTracker {
  private static final String TAG = "ActivityTracker";

  private ActivityTracker() {
  }

  private static void log(String event, Activity activity) {
    Log.i(TAG, event + " " + activity.getClass().getName());
  }

  public static void onCreate(Activity activity, LinearLayout layout) {
    log("create", activity);
  }

  public static void onStart(Activity activity) {
    log("start", activity);
  }

  public static void onStop(Activity activity) {
    log("stop", activity);
  }

  public static void onPause(Activity activity) {
    log("pause", activity);
  }

  public static void onResume(Activity activity) {
    log("resume", activity);
  }

  public static void onDestroy(Activity activity) {
    log("destroy", activity);
  }

  public static void onBackPressed(Activity activity) {
    log("back", activity);
  }
}
