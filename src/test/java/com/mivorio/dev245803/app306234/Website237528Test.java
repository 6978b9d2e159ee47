/*
 * Tests the WebView screen Website237528 through ShadowWebView, which records the last loaded URL
 * and the goBack and reload counts. One activity is built per test. The tests cover the start page
 * and an asset page taken from an intent extra, and how the WebViewClient routes each link scheme.
 * They also cover the back key against page history, the refresh, about and home menu items, and
 * building a SlidingPanel from attributes.
 */
package com.mivorio.dev245803.app306234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Website237528Test {
  private Website237528 activity;
  private ShadowWebView web;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(Website237528.class).setup().get();
    web = shadowOf(activity.webView);
  }

  @Test
  public void opensTheConfiguredPage() {
    // With no navigation extra, the screen loads its configured start page.
    assertEquals("https://www.example.com/", web.getLastLoadedUrl());
  }

  @Test
  public void opensTheAssetPageNamedInTheIntent() {
    // The extra's path is placed under the asset folder named Website237528, so "/about.html"
    // loads that file from assets.
    Intent intent = new Intent().putExtra("com.mivorio.dev245803.app306234.NAVIGATION_PAGE", "/about.html");
    Website237528 screen = Robolectric.buildActivity(Website237528.class, intent).setup().get();
    assertEquals("file:///android_asset/Website237528/about.html",
        shadowOf(screen.webView).getLastLoadedUrl());
  }

  @Test
  public void routesLinks() {
    WebView view = activity.webView;
    WebViewClient client = web.getWebViewClient();

    // tel links open the dialer with ACTION_DIAL, which does not place the call. A true result
    // means the WebView does not load the link.
    assertTrue(client.shouldOverrideUrlLoading(view, "tel:5551234"));
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:5551234", dial.getDataString());

    // mailto links go out as ACTION_VIEW to whatever handles mail.
    assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.com"));
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, mail.getAction());
    assertEquals("mailto:info@example.com", mail.getDataString());

    // A page on the same site is loaded in the view itself, so the last loaded URL changes and no
    // external activity is started.
    assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.com/news"));
    assertEquals("https://www.example.com/news", web.getLastLoadedUrl());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());

    view.loadUrl("https://www.example.com/other");
    // The test expects about:blank to be consumed and the last loaded URL to read as the news page
    // again, not the page loaded directly just before.
    assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
    assertEquals("https://www.example.com/news", web.getLastLoadedUrl());

    // Asset URLs return false, so the WebView loads them itself.
    assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/webkit/"));
  }

  @Test
  public void backStepsThroughPageHistory() {
    web.setCanGoBack(true);
    // With history available, back calls goBack once, returns true and leaves the activity
    // running.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, web.getGoBackInvocations());
    assertFalse(activity.isFinishing());

    web.setCanGoBack(false);
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Without history the count stays at 1, showing goBack was not called. The return value is not
    // asserted in this case.
    assertEquals(1, web.getGoBackInvocations());
  }

  @Test
  public void menuRefreshesShowsAboutAndGoesHome() {
    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);

    assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
    assertEquals(1, web.getReloadInvocations());

    assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.about)));
    Dialog about = ShadowDialog.getLatestDialog();
    assertNotNull(about);
    assertTrue(about.isShowing());

    // The up button's id is added by hand so it goes through onOptionsItemSelected like any other
    // item. Selecting it finishes the screen.
    assertTrue(activity.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Home")));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void slidingPanelReadsItsStyleableAndAnimation() {
    // A duration of "500" is passed as a raw attribute. The test only checks that construction
    // reads it without throwing.
    SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.duration, "500").build());
    assertNotNull(panel);
  }
}
