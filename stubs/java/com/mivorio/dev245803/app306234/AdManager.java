package com.mivorio.dev245803.app306234;

import android.app.Activity;

/**
 * Stand-in for the ad service, which can't be had here: it shows no ad.
 */
public final class AdManager {
  private AdManager() {
  }

  public static void init(Activity activity) {
  }
}
