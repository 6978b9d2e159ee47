/*
 * Shows a list of videos stored for one feed and keeps that list fresh through a background
 * service, with subclasses supplying the feed URL, layout, list view and adapter. On create and on
 * each resume, refreshFeed inserts or looks up the channel row and decides whether the stored data
 * is stale. If it is, refreshFeed blanks the channel's last_update and starts YouTubeService.
 * Broadcast receivers then toggle the refresh spinner and, when the load finishes, requery the
 * videos, swap the adapter's cursor and stamp last_update. The channelId and cursor fields are
 * shared by loading, opening and sharing, so refreshFeed must run before reloadCursor.
 */
package com.mivorio.dev245803.app306234;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class YouTubeActivityBase extends SherlockActivity {

    /**
     * Declared here but not referenced by any method of this class.
     */
    public enum ContentOpenMode {
        SHOW_YOUTUBE_CONTENT, OPEN_LINK_IN_APP, OPEN_LINK_IN_BROWSER
    }

    /**
     * Read once in onCreate; a null or empty result turns off both loading and list setup.
     */
    protected abstract String getFeedUrl();

    /**
     * Called once from onCreate with an adapter built on the cursor of this channel's videos.
     */
    protected abstract void setAdapter(VideoListAdapter adapter);

    protected abstract int getLayoutId();

    protected abstract ListView getListView();

    /**
     * May return null, in which case a finished load requeries the cursor without handing it to a
     * list.
     */
    protected abstract VideoListAdapter getAdapter();

    /**
     * Called from hideProgress so the subclass can end its own refresh indicator.
     */
    protected abstract void stopRefreshing();

    /**
     * Called only when a refresh starts that was not forced by the user.
     */
    protected abstract void clearOldVideos();

    /**
     * Passed to ActivityUtils.setupActionBar as its home-up flag.
     */
    protected abstract boolean shouldShowHomeUp();

    /**
     * This activity's feed URL, set in onCreate. Both receivers compare the broadcast "URL"
     * extra against this value.
     */
    private String feedUrl = null;

    /**
     * The value -1 means the theme has not been read yet, so onCreate fetches it only once;
     * onStart applies it to the action bar again.
     */
    int themeIndex = -1;

    /**
     * Set when progress is requested before the options menu exists, so onCreateOptionsMenu can
     * show the spinner later.
     */
    private boolean refreshPending;

    private MenuItem refreshMenuItem;
    private YouTubeResponseReceiver responseReceiver;
    private YouTubeStartReceiver startReceiver;

    private Cursor cursor = null;
    /**
     * Stays -1 until refreshFeed finds the channel row; reloadCursor filters videos by this id.
     */
    private long channelId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedUrl = getFeedUrl();

        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeIndex(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActivityUtils.setupActionBar(ab, false, shouldShowHomeUp());
            ActivityUtils.applyTheme(this, ab, themeIndex);
        }

        registerStartReceiver();

        // Must run before reloadCursor, because it sets channelId, which the video query filters
        // on.
        refreshFeed(false);//may remove responseReceiver

        if (feedUrl != null && !feedUrl.equals("")) {
            reloadCursor();

            setAdapter(new VideoListAdapter(this , cursor, getListView(), getLayoutId()));
        }

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdManager.init(this);
    }

    /**
     * Safe to call repeatedly, since the field is nulled after unregistering.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter responseFilter = new IntentFilter("com.mivorio.dev245803.app306234.intent.action.FEED_STARTING");
            responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, responseFilter);
        }
    }

    public final void refreshFeed(boolean forceRefresh) {

        // A registered responseReceiver means a load is already running, so the call does nothing
        // and no second service start happens.
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);

            // The channel row is keyed by the feed URL, used as both title and link. The returned
            // URI carries the row id that later becomes channelId.
            Uri channelUri = resolver.insert(FeedContract.Channels.CONTENT_URI, values);
            String dateUpdated = DateUtils.getCurrentDateString();
            boolean refreshNeeded = true;
            Cursor tempCursor = resolver.query(channelUri, null, null, null, null);
            if (tempCursor != null && tempCursor.moveToFirst()) {
                channelId = ContentUris.parseId(channelUri);

                // Only refresh when the last update is more than five minutes old
                if (!forceRefresh) {
                    String oldDateUpdated = tempCursor.getString(tempCursor
                            .getColumnIndexOrThrow("last_update"));

                    // An empty last_update, which is written while a load runs, leaves refreshNeeded true.
                    // A refresh that never finished is therefore retried.
                    if (oldDateUpdated != null && !oldDateUpdated.equals("")) {
                            Date oldTime = DateUtils.parseDate(oldDateUpdated);
                            if (oldTime != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(oldTime);
                                cal.add(Calendar.MINUTE, 5);
                                Date newTime = cal.getTime();

                                // The current time goes through the same string format as the
                                // stored one, so both sides are compared at equal precision.
                                Date currentTime = DateUtils.parseDate(dateUpdated);

                                int result = -1;
                                // If either date fails to parse, result stays -1 and a refresh is
                                // done.
                                if (newTime != null && currentTime != null) {
                                    result = newTime.compareTo(currentTime);
                                }

                                // Example: last_update 10:00 gives newTime 10:05. At 10:03 the
                                // result is positive, so no refresh happens. At 10:06 it is
                                // negative, so a refresh starts. At exactly 10:05 the result is 0,
                                // which also skips the refresh.
                                if (result < 0) {
                                    refreshNeeded = true;
                                } else {
                                    refreshNeeded = false;
                                }
                            }
                    }
                }

                tempCursor.close();
            } else {
                // No readable channel row, so nothing is loaded and channelId keeps its previous
                // value.
                refreshNeeded = false;
            }

            if (refreshNeeded) {
                if (!forceRefresh) {
                    // A forced refresh keeps the current videos visible while the new ones load.
                    clearOldVideos();
                }

                IntentFilter responseFilter = new IntentFilter("com.mivorio.dev245803.app306234.intent.action.FEED_PROCESSED");
                responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new YouTubeResponseReceiver();
                // Registered before the service starts so the FEED_PROCESSED broadcast for this
                // load cannot be missed.
                registerReceiver(responseReceiver, responseFilter);

                // Make sure date doesn't match while it's loading
                ContentValues fakeUpdatedDate = new ContentValues();
                fakeUpdatedDate.put("last_update", "");
                resolver.update(FeedContract.Channels.CONTENT_URI, fakeUpdatedDate,"_id=?", new String[]{""+channelId});

                Intent intent = new Intent(this, YouTubeService.class);
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                // The service gets the channel id so it can store videos under the row that
                // reloadCursor queries.
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(intent);

            } else {
                unregisterResponseReceiver();
            }
        }
    }

    public final void openVideo(int position) {
        // A negative position is ignored. Otherwise the cursor must contain that row.
        if(position >= 0) {
            cursor.moveToPosition(position);
            String videoID = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
            String videoUrl = "";
            if(videoID != null && !videoID.equals(""))
                videoUrl = "http://www.youtube.com/watch?v=" + videoID;

            Intent intent = null;
            if(videoID != null && !videoID.equals("")) {
                // The vnd.youtube scheme is used when some activity handles it. Otherwise it falls
                // back to the web watch URL.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                intent.putExtra("VIDEO_ID", videoID);
                List resolveInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // No installed activity handles the vnd.youtube URI, so the web watch URL is used
                // instead.
                if(resolveInfo.size() == 0)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            } else
            if(videoUrl != null && !videoUrl.equals(""))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));

            // With an empty video_id, videoUrl is empty too, so intent stays null and nothing is
            // opened.
            if(intent != null)
                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    // Falls back to the web URL if the chosen activity vanished. A second failure
                    // is silently ignored.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    try { startActivity(browserIntent); }
                    catch(Exception ex) { }
                }


        }

    }

    private void reloadCursor() {

        ContentResolver resolver = getContentResolver();

        String[] fromColumns = {"_id", "title",
                "video_id", "description",
                "pubdate", "thumb" };
        String selection = "channel_id = ?";
        String[] selectionArgs = { Long.toString(channelId) };

        // The old cursor is released from activity management before being replaced, so the
        // activity does not keep managing it.
        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.deactivate();
            cursor = null;
        }
        // Selects only the six columns the list and the open/share methods read, limited to the
        // current channelId.
        cursor = resolver.query(FeedContract.Videos.CONTENT_URI, fromColumns, selection, selectionArgs, null);

        startManagingCursor(cursor);
    }



    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog id 0 is built by DialogFactory. Any other id falls through to the superclass.
        case 0:
            dialog = DialogFactory.createDialog(this);

            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    // Creates options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);

        // Applies a spinner requested by a broadcast that arrived before the menu was built.
        if (refreshPending) {
            showProgress();
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Handles the user selection of a menu item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            // Forced refresh ignores the five-minute window but still does nothing while a load is
            // in progress.
            refreshFeed(true);
            break;
        default:
            if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
                if (!super.onOptionsItemSelected(item)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);

        // Re-registers the start receiver that onPause removed.
        registerStartReceiver();

        // Because onPause dropped the response receiver, a load cut short by pausing finds
        // last_update blank here and is started again.
        refreshFeed(false);//may remove responseReceiver
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        // Unregisters both receivers and stops the service while paused. A running load is
        // abandoned and its blank last_update forces a retry on resume.
        unregisterResponseReceiver();

        hideProgress();

        stopService(new Intent(this, YouTubeService.class));
    }

    /**
     * Also receives progress updates: a STARTING extra of true only shows the spinner.
     */
    public class YouTubeResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String urlFound = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);

            if (intent.getAction().equals("com.mivorio.dev245803.app306234.intent.action.FEED_STARTING")) {
                showProgress();
            } else
                if (urlFound != null && urlFound.equals(feedUrl)) {

                if (starting) {
                    showProgress();
                } else {
                    hideProgress();

                    // Requeries before the adapter swap so the list shows the rows the service
                    // just stored.
                    reloadCursor();

                    VideoListAdapter iAdapter = getAdapter();
                    if (iAdapter != null) {
                        iAdapter.changeCursor(cursor);
                        iAdapter.notifyDataSetChanged();
                    }

                    unregisterResponseReceiver();

                    String dateUpdated = DateUtils.getCurrentDateString();

                    // Set updated date
                    ContentResolver resolver = getContentResolver();
                    ContentValues updatedDate = new ContentValues();
                    updatedDate.put("last_update", dateUpdated);
                    // Stamping the finish time starts the five-minute window in which non-forced
                    // refreshes are skipped.
                    resolver.update(FeedContract.Channels.CONTENT_URI, updatedDate,"_id=?", new String[]{""+channelId});
                }
            }

        }

    }

    /**
     * Registered from onCreate and onResume so a load started elsewhere for this feed still shows
     * the spinner.
     */
    public class YouTubeStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String urlFound = intent.getStringExtra("URL");
            if (urlFound != null && urlFound.equals(feedUrl)) {
                showProgress();
            }
        }

    }

    /**
     * Before the menu exists there is no item to animate, so the request is remembered in
     * refreshPending.
     */
    protected final void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    protected final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        stopRefreshing();
        // Clears any deferred request so a later menu creation does not show a stale spinner.
        refreshPending = false;
    }

    public final void shareVideo(int position)
    {
        if(position >= 0) {
            cursor.moveToPosition(position);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the web watch URL built from the row's video_id, followed by ":
            // ".
            String videoUrl = "http://www.youtube.com/watch?v=" + cursor.getString(cursor.getColumnIndexOrThrow("video_id")) ;
            if(!videoUrl.equals(""))
                videoUrl = videoUrl + ": ";
            intent.putExtra(Intent.EXTRA_TEXT, videoUrl);
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        }
    }

}
