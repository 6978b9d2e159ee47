/*
 * Hosts a WebView inside an action-bar activity. onCreate themes the bar and configures
 * JavaScript, storage, zoom and downloads. It then picks the first page from an asset path in the
 * launching intent, from saved state, or from a string resource. PageClient sets a loading flag
 * and swaps the refresh item for a progress view while pages load, and sends clicked links to the
 * dialer, to viewer apps or into the WebView. ChromeClient answers storage-quota and geolocation
 * requests. Lifecycle callbacks report to ActivityTracker, start and stop cookie sync, and pause
 * or resume the WebView through reflection.
 */
package com.mivorio.dev245803.app306234;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website237528 extends SherlockActivity {
  /**
   * One Lookup is shared by every instance of this activity because the field is static.
   */
  private static ActivityUtils.Lookup styles = new ActivityUtils.Lookup();

  WebView webView;
  /**
   * -1 means no theme has been chosen yet; onCreate fills it in, and onStart applies it to the
   * action bar again on every start.
   */
  int theme = -1;

  private MenuItem refreshItem;

  private int pendingId = -1;

  /**
   * With this false, a link that no scheme branch handles is loaded inside the WebView instead of
   * being passed to another app.
   */
  private boolean openLinksExternally = false;
  /**
   * PageClient sets this flag, and onCreateOptionsMenu reads it so that a page which began loading
   * before the menu existed still shows progress.
   */
  private boolean loading = false;

  /**
   * geolocationEnabled controls both the WebView setting and whether ChromeClient grants prompts;
   * zoomEnabled switches the four zoom-related settings together.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = false;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.website237528);

      // A theme is looked up only while the field is still -1, so a value assigned earlier is
      // kept.
      if (theme == -1) {
        theme = ActivityUtils.getThemeIndex(this);
      }

     ActionBar bar = getSupportActionBar();
      // Without an action bar, the setup and theming are skipped.
      if(bar != null) {
          ActivityUtils.setupActionBar(bar,false, styles.lookup( this, "button_grid"));
          ActivityUtils.applyTheme(this, bar, theme);
      }
      // The instance must exist before the getInstance calls in onPageFinished, onPause and
      // onResume.
      CookieSyncManager.createInstance(this);

      webView = (WebView) findViewById (R.id.webView1);
      // Both clients are attached before any loadUrl, so the first page's start, finish and link
      // events reach them.
      webView.setWebChromeClient(new ChromeClient());
      if (geolocationEnabled) {
        webView.getSettings().setGeolocationEnabled(true);
      }
      webView.setWebViewClient(new PageClient());
      // Enable JavaScript
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

      webSettings.setLightTouchEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webSettings.setDomStorageEnabled(true);

      // Plugin state is set only above ECLAIR_MR1 (API level 7).
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        webSettings.setPluginState(WebSettings.PluginState.ON);
      }

      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);

      // A download is handed to whatever activity views that URL and mime type; if none exists,
      // UrlHelper.openExternal gets the URL instead.
      webView.setDownloadListener(new DownloadListener() {
              @Override
              public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long size) {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setDataAndType(Uri.parse(url), mimetype);
                      try {
                              startActivity(intent);
                      } catch (ActivityNotFoundException ex) {
                        UrlHelper.openExternal(webView.getContext(), url);
                      }
              }
      });

      String navigationPage = "";
      final Intent intent = getIntent();
      if (intent != null) {
        navigationPage = intent.getStringExtra("com.mivorio.dev245803.app306234.NAVIGATION_PAGE");
      }
      if (navigationPage != null && !navigationPage.equals("")) {
          final String url = "file:///android_asset/Website237528" + navigationPage;
          webView.loadUrl(url);
      } else if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(getString(R.string.Website237528_webview_content));
      }

      AdManager.init(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The WebView history saved here is what onCreate restores when no navigation extra is
    // present.
    webView.saveState(outState);
  }

  protected final void showProgress() {
    // Before onCreateOptionsMenu runs, refreshItem is null and both progress methods do nothing.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
  }

  protected final void hideProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
  }

  /**
   * Listen for browser hardware keyboard back button
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView history first; only when there is no history does the
    // activity's default handling run.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        webView.goBack();
        return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActivityUtils.applyActionBarTheme(getSupportActionBar(), theme);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ActivityTracker.onStop(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Only id 0 builds a dialog through DialogFactory; any other id is deferred to the superclass.
    switch(id) {
      case 0:
        dialog = DialogFactory.createDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is looked up only after both menus are inflated.
    refreshItem = menu.findItem(R.id.refresh);
    // loading started before menu loaded
    if (loading) {
      showProgress();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Refresh is handled first, then ActivityUtils, then the superclass; false is returned when
    // none of them claims the item.
    switch(item.getItemId()){
      case R.id.refresh:
        if (webView != null) webView.reload();
        return true;
    }
    if (ActivityUtils.handleOptionsItemSelected(this, item)) {
      return true;
    }
    if (super.onOptionsItemSelected(item)) {
      return true;
    }
    return false;
  }

  /**
   * Tracks page loading and decides whether a clicked link opens in the WebView or in another app.
   */
  private final class PageClient extends WebViewClient {
    /**
     * Holds the last URL this client loaded or handed off. It starts empty, so an about:blank link
     * before any other link loads an empty URL.
     */
    String lastUrl = "";

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      loading = true;
      showProgress();
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
      loading = false;
      hideProgress();
      // Cookies are flushed to storage after every finished page.
      CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean result = false;

        // A null or empty URL skips the scheme checks and goes straight to the fallback handling.
        if (url != null && !url.equals("")) {
          final Uri uri = Uri.parse(url);
          String scheme = null;
          if (uri != null) {
            scheme = uri.getScheme();
          }
          Context context = Website237528.this;

          // check for special case
          if (UrlHelper.isSpecial(url) && UrlHelper.handleSpecial(context, url)) {
            result = true;
          }
          else if (scheme != null) {
            // A tel link opens the dialer. If that fails, a toast is shown and the link is still
            // consumed, and lastUrl stays unchanged.
            if (scheme.equals("tel")) {
              try {
                // "tel:" causes external app to open
                Intent browserIntent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(browserIntent);
                result = true;
                lastUrl = url;
              }
              catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                result =  true;
              }
            }
            else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
              try {
                // don't render inside webview
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(browserIntent);
                result = true;
                lastUrl = url;
              }
              catch (Exception e) {
                // no app for the scheme, try in webview
                view.loadUrl(url);
                result = true;
                lastUrl = url;
              }
            }
            else if (scheme.equals("vnd.youtube")) {
              try {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(browserIntent);
                result = true;
                lastUrl = url;
              }
              catch (Exception e) {
                // no app for the scheme, try in webview
                view.loadUrl(url);
                result = true;
                lastUrl = url;
              }
            }
          }
        }

        // Still false here means no special or scheme branch took the link.
        if (!result) {
          if (openLinksExternally) {
            try {
              // only openexternal if not an asset
              if (!URLUtil.isAssetUrl(url)) {
                try {
                  // open external
                  UrlHelper.openExternal(view.getContext(), url);
                  result = true;
                  lastUrl = url;
                }
                catch (ActivityNotFoundException e) {
                  // fallback open inside webview
                  view.loadUrl(url);
                  result = true;
                  lastUrl = url;
                }
              }
              else {
                // load asset
                view.loadUrl(url);
                result = true;
                lastUrl = url;
              }
            }
            catch (Exception e) {
              // default open in webview
              view.loadUrl(url);
              result = true;
              lastUrl = url;
            }
          }
          else {
            // Returning false for this URL lets the WebView load it by its own handling.
            if (url.equals("file:///android_asset/webkit/")) {
              // leave this url to the WebView
              result = false;
            }
            else if (url.equals("about:blank")) {
              // reload the last loaded url
              view.loadUrl(lastUrl);
              result = true;
            }
            else {
              // open in webview
              view.loadUrl(url);
              result = true;
              lastUrl = url;
            }
          }
        }

        return result;
    }
  }

  private final class ChromeClient extends WebChromeClient {
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Each request is granted twice the estimate; for example, an estimatedSize of 1000 bytes
      // yields a quota of 2000.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // When geolocationEnabled is false the callback is never invoked, so the prompt gets no
      // answer here.
      if (geolocationEnabled) {
        callback.invoke(origin, true, false);
      }
    }
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // The WebView is paused after the tracker and super.onPause, and cookie sync stops last;
    // onResume reverses this, resuming the WebView and cookie sync before notifying the tracker.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    ActivityTracker.onResume(this);
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  // calls the WebView method by reflection, ignoring it where it is missing
  private void invokeWebViewMethod(String functionName) {
    if (webView != null) {
      try {
        // getMethod with no parameter types finds only a public no-argument method. An exception
        // thrown inside that method arrives as InvocationTargetException and is dropped as well.
        Method method = WebView.class.getMethod(functionName);
        method.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }


}
