/*
 * Passes a URL to another app, either as a plain view intent or, for intent: URLs, as the intent
 * the URL itself describes.
 */
package com.mivorio.dev245803.app306234;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Hands URLs to other apps.
 */
public final class UrlHelper {
  private UrlHelper() {
  }

  /** Opens the URL in another app; an ActivityNotFoundException reaches the caller. */
  public static void openExternal(Context context, String url) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  public static boolean isSpecial(String url) {
    // Null answers false; the check is case-sensitive, so INTENT: is not treated as special.
    return url != null && url.startsWith("intent:");
  }

  /** Starts the intent that an intent: URL describes; false where it can't. */
  public static boolean handleSpecial(Context context, String url) {
    try {
      // URI_INTENT_SCHEME reads the action, package and extras from the intent: syntax.
      context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
      return true;
    } catch (URISyntaxException e) {
      return false;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
