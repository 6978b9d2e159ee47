/*
 * Supplies YouTubeActivityBase with this screen's layout, list view, feed URL and row layout, and
 * keeps the adapter the base creates. Old videos are removed by deleting every video whose channel
 * link equals the feed URL.
 */
package com.mivorio.dev245803.app306234;

import android.os.Bundle;
import android.widget.ListView;

/**
 * The YouTube screen: the channel feed's videos in a list.
 */
public class YouTubeActivity extends YouTubeActivityBase {
    /**
     * Static, so the bool lookup is cached across instances for as long as the process lives.
     */
    private static ActivityUtils.Lookup styles = new ActivityUtils.Lookup();

    private ListView listView;
    private VideoListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base looks its views up in onCreate, so the content comes first.
        setContentView(R.layout.youtube);
        listView = (ListView) findViewById(R.id.videoList);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getFeedUrl() {
        return getString(R.string.youtube_feed_url);
    }

    @Override
    protected void setAdapter(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_row;
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected VideoListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void stopRefreshing() {
        // This list has no pull-to-refresh, so there is nothing to stop beyond hideProgress.
    }

    @Override
    protected void clearOldVideos() {
        getContentResolver().delete(FeedContract.Videos.CONTENT_URI,
                "channel_id IN (SELECT _id FROM channels WHERE link = ?)", new String[] { getFeedUrl() });
    }

    @Override
    protected boolean shouldShowHomeUp() {
        // Shows the up button only where the button_grid bool resource is true; a missing resource
        // counts as false.
        return styles.lookup(this, "button_grid");
    }
}
