/*
 * Builds an alert dialog with the app name as title, the about text as message, and an OK button
 * whose null listener only dismisses it.
 */
package com.mivorio.dev245803.app306234;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the about dialog (dialog 0) of both screens.
 */
public final class DialogFactory {
  private DialogFactory() {
  }

  public static Dialog createDialog(Activity activity) {
    return new AlertDialog.Builder(activity)
        .setTitle(R.string.app_name)
        .setMessage(R.string.about_text)
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
