/*
 * Handles one request at a time on the IntentService worker thread. It opens the URL extra,
 * streams the Atom feed through a pull parser, and writes each entry to the videos table under the
 * CHANNEL_ID extra. Each entry is collected into ContentValues between its start and end tags,
 * then updated in place or inserted. With REMOVE_ITEMS_NOT_IN_FEED set, the channel's stored
 * videos whose ids the feed no longer lists are deleted afterwards.
 */
package com.mivorio.dev245803.app306234;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a YouTube channel feed (Atom) into FeedProvider as the videos of one channel. It
 * broadcasts FEED_STARTING before and FEED_PROCESSED after, also when the load fails.
 */
public class YouTubeService extends IntentService {

    public YouTubeService() {
        super("YouTubeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // -1 when the extra is missing, and videos are then stored under channel -1.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        // STARTING true marks the first of the two broadcasts; both carry the URL, so a listener
        // can tell feeds apart.
        broadcast("com.mivorio.dev245803.app306234.intent.action.FEED_STARTING", url, true);
        try {
            InputStream in = new URL(url).openStream();
            try {
                List<String> videoIds = store(in, channelId);
                if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                    // Runs only after the whole feed has parsed; a failure while parsing skips
                    // this, so nothing stored is deleted after a broken download.
                    removeVideosNotIn(videoIds, channelId);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // The screen still hears FEED_PROCESSED below and ends its progress.
        }
        broadcast("com.mivorio.dev245803.app306234.intent.action.FEED_PROCESSED", url, false);
    }

    private void broadcast(String action, String url, boolean starting) {
        Intent intent = new Intent(action);
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    // Reads each entry of the feed and stores it; returns the video ids read.
    private List<String> store(InputStream in, long channelId) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Tags are matched by their qualified names, such as yt:videoId and media:thumbnail.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<String> videoIds = new ArrayList<String>();
        ContentValues entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Null for text events; the tag checks below call equals only once the event is known
            // to be a start or end tag.
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                // Tags outside any entry, such as the feed's own title, are skipped because entry
                // is still null.
                if (name.equals("entry")) {
                    entry = new ContentValues();
                    entry.put("channel_id", channelId);
                } else if (entry != null && name.equals("media:thumbnail")) {
                    entry.put("thumb", parser.getAttributeValue(null, "url"));
                } else if (entry != null && name.equals("yt:videoId")) {
                    // nextText leaves the parser on the end tag, so the loop's next() continues
                    // after this element.
                    entry.put("video_id", parser.nextText());
                } else if (entry != null && name.equals("title")) {
                    entry.put("title", parser.nextText());
                } else if (entry != null && name.equals("published")) {
                    entry.put("pubdate", parser.nextText());
                } else if (entry != null && name.equals("media:description")) {
                    entry.put("description", parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("entry")) {
                storeVideo(entry);
                videoIds.add(entry.getAsString("video_id"));
                // Reset so tags between entries are ignored again.
                entry = null;
            }
        }
        return videoIds;
    }

    // Updates the row where the channel already has this video, else inserts one.
    private void storeVideo(ContentValues video) {
        ContentResolver resolver = getContentResolver();
        String selection = "channel_id = ? AND video_id = ?";
        // Both keys are passed as strings; for example, channel 5 and video abc select the row
        // with channel_id 5 and video_id abc.
        String[] args = { video.getAsString("channel_id"), video.getAsString("video_id") };
        // update answers the number of rows changed, and 0 means the channel has no such video
        // yet. The values also carry channel_id and video_id, so an update rewrites those
        // unchanged.
        if (resolver.update(FeedContract.Videos.CONTENT_URI, video, selection, args) == 0) {
            resolver.insert(FeedContract.Videos.CONTENT_URI, video);
        }
    }

    private void removeVideosNotIn(List<String> videoIds, long channelId) {
        ContentResolver resolver = getContentResolver();
        Cursor stored = resolver.query(FeedContract.Videos.CONTENT_URI, new String[] { "video_id" },
                "channel_id = ?", new String[] { Long.toString(channelId) }, null);
        try {
            while (stored.moveToNext()) {
                String videoId = stored.getString(0);
                // contains scans the whole list once for each stored row.
                if (!videoIds.contains(videoId)) {
                    // Deletes by both keys, so the same video id under another channel stays.
                    resolver.delete(FeedContract.Videos.CONTENT_URI, "channel_id = ? AND video_id = ?",
                            new String[] { Long.toString(channelId), videoId });
                }
            }
        } finally {
            stored.close();
        }
    }
}
