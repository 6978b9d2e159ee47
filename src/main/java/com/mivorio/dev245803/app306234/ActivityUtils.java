/*
 * Static helpers for activities: a cached bool-resource lookup by name, action bar logo and up
 * settings, bar colouring from a colour array, and the handling of the home and about menu items.
 */
package com.mivorio.dev245803.app306234;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Action bar and menu handling shared by both screens.
 */
public final class ActivityUtils {
  private ActivityUtils() {
  }

  /**
   * Answers bool resources by name, looking each name up only once.
   */
  public static final class Lookup {
    /**
     * Caches false as well, including for names with no resource, so each name costs one
     * getIdentifier call per Lookup instance.
     */
    private final Map<String, Boolean> values = new HashMap<String, Boolean>();

    public boolean lookup(Context context, String name) {
      Boolean value = values.get(name);
      if (value == null) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        // An id of 0 means no bool resource of that name exists in this package; that answers
        // false rather than throwing.
        value = id != 0 && context.getResources().getBoolean(id);
        values.put(name, value);
      }
      return value;
    }
  }

  public static int getThemeIndex(Context context) {
    return context.getResources().getInteger(R.integer.theme_index);
  }

  public static void setupActionBar(ActionBar bar, boolean showLogo, boolean showHomeUp) {
    bar.setDisplayUseLogoEnabled(showLogo);
    bar.setDisplayHomeAsUpEnabled(showHomeUp);
  }

  public static void applyTheme(Activity activity, ActionBar bar, int themeIndex) {
    applyActionBarTheme(bar, themeIndex);
  }

  // Sets the bar's background to entry themeIndex of theme_colors.
  public static void applyActionBarTheme(ActionBar bar, int themeIndex) {
    if (bar == null) {
      return;
    }
    TypedArray colors = bar.getThemedContext().getResources().obtainTypedArray(R.array.theme_colors);
    // The default 0 is used where the entry holds no value.
    bar.setBackgroundDrawable(new ColorDrawable(colors.getColor(themeIndex, 0)));
    // Recycled only after the colour has been copied out, since a recycled TypedArray must not be
    // read.
    colors.recycle();
  }

  public static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home finishes this screen, returning to the one below it in the task.
        activity.finish();
        return true;
      case R.id.about:
        // Relies on the activity answering dialog id 0 from its dialog creation callback.
        activity.showDialog(0);
        return true;
      default:
        // False lets the caller pass other items on.
        return false;
    }
  }
}
