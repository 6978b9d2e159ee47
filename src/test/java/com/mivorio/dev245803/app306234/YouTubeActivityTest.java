/*
 * Starts a local HttpServer that serves the XML files under stubs/feed, then launches
 * YouTubeActivity. It runs the YouTubeService that the activity starts, so the feed is downloaded
 * and stored before each test reads the list. The tests cover the list rows and when a refresh
 * starts a new load. They also cover how a row click picks the app or the watch page, and sharing
 * a row. Finally they cover the broadcast after a failed download, the content provider's channel
 * rows and date parsing. The server is created and stopped for every test.
 */
package com.mivorio.dev245803.app306234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {
  private HttpServer server;
  private YouTubeActivity activity;
  private ListView list;

  /** Serves the feed stand-in of stubs/feed at the configured URL, then starts the screen. */
  @Before
  public void start() throws Exception {
    // The fixed port must match the port in the feed URLs the screens use. A backlog of 0 uses the
    // system default.
    server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
    server.createContext("/", exchange -> {
      // The request path is read below stubs/feed, relative to the working directory, so
      // "/videos.xml" reads stubs/feed/videos.xml.
      byte[] body = Files.readAllBytes(Paths.get("stubs/feed", exchange.getRequestURI().getPath()));
      // The body length is sent up front, so the response has a fixed length.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    activity = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
    // The feed is downloaded by the service, so the list stays empty until the service has run.
    Start.runStartedServices();
    list = activity.getListView();
  }

  @After
  public void stop() {
    // stop(0) frees the port at once, so the next test's server can bind to it.
    server.stop(0);
  }

  /** A screen of this kind with its own feed. */
  public static class OtherFeedActivity extends YouTubeActivity {
    /**
     * This override gives a second screen of the same type that loads a different feed.
     */
    @Override
    protected String getFeedUrl() {
      return "http://localhost:8089/other.xml";
    }
  }

  @Test
  public void listsTheFeedsVideos() {
    // The served feed holds three videos. Row 1 is the second one.
    assertEquals(3, list.getAdapter().getCount());
    View row = list.getAdapter().getView(1, null, list);
    assertEquals("Second video", ((TextView) row.findViewById(R.id.title)).getText().toString());
    assertEquals("The second video of the stand-in channel.",
        ((TextView) row.findViewById(R.id.description)).getText().toString());
  }

  @Test
  public void refreshesAfterFiveMinutesOrFromTheRefreshItem() {
    // setup has just loaded this feed, so a refresh that is not forced starts no service.
    activity.refreshFeed(false);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    // A second screen of this kind, on another feed, starts its own load.
    Robolectric.buildActivity(OtherFeedActivity.class).setup();
    assertEquals("http://localhost:8089/other.xml",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));

    MenuBuilder menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    // The refresh item forces a new load of the screen's own feed, even though it was loaded just
    // before.
    activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(YouTubeService.class.getName(), service.getComponent().getClassName());
    assertEquals("http://localhost:8089/videos.xml", service.getStringExtra("URL"));
  }

  @Test
  public void rowClickOpensTheVideo() {
    // The arguments are a null view, position 0 and id 0. No app handles vnd.youtube yet, so the
    // web watch page is opened.
    list.performItemClick(null, 0, 0);
    assertEquals("http://www.youtube.com/watch?v=stand1video",
        shadowOf(activity).getNextStartedActivity().getDataString());

    ResolveInfo youtube = new ResolveInfo();
    youtube.activityInfo = new ActivityInfo();
    youtube.activityInfo.packageName = "com.example.player";
    youtube.activityInfo.name = "Player";
    // Once an activity resolves vnd.youtube URIs, a row click opens the video there instead of the
    // watch page.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:stand2video")), youtube);
    list.performItemClick(null, 1, 0);
    assertEquals("vnd.youtube:stand2video", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void shareButtonSharesTheWatchUrl() {
    list.getAdapter().getView(2, null, list).findViewById(R.id.share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // startsWith allows the shared text to carry more after the watch URL of the third row.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.youtube.com/watch?v=stand3video"));
  }

  @Test
  public void serviceReportsProcessedAfterAFailedDownload() {
    // The server is stopped first so that the download fails.
    server.stop(0);
    Intent intent = new Intent(activity, YouTubeService.class)
        .putExtra("URL", "http://localhost:8089/videos.xml").putExtra("CHANNEL_ID", 1L);
    // onHandleIntent is called directly, so all broadcasts have been sent when it returns.
    Robolectric.buildService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
    Intent last = null;
    // Only the last broadcast is checked, since earlier ones may come from setup's own load.
    for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      last = sent;
    }
    assertEquals("com.mivorio.dev245803.app306234.intent.action.FEED_PROCESSED", last.getAction());
    // The default of true makes the assertion fail if the STARTING extra is missing.
    assertEquals(false, last.getBooleanExtra("STARTING", true));
  }

  @Test
  public void providerAnswersTheStoredChannelForAKnownLink() {
    ContentValues channel = new ContentValues();
    channel.put("link", "http://localhost:8089/videos.xml");
    Uri stored = activity.getContentResolver().insert(FeedContract.Channels.CONTENT_URI, channel);
    // An id of 1 shows this is the first row in this test's channels table.
    assertEquals(1, Integer.parseInt(stored.getLastPathSegment()));
    Cursor row = activity.getContentResolver().query(stored, null, null, null, null);
    assertTrue(row.moveToFirst());
    assertEquals("http://localhost:8089/videos.xml", row.getString(row.getColumnIndexOrThrow("link")));
  }

  @Test
  public void parseDateOfBadTextIsNull() {
    // Text that is not a date yields null rather than an exception.
    assertNull(DateUtils.parseDate("yesterday"));
  }
}
