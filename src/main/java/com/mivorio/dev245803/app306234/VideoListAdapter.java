/*
 * Binds rows from a cursor over the videos table, attaches itself to the given list view, and
 * routes clicks back to the owning YouTubeActivityBase. The context passed in must be that
 * activity, because it is cast and kept. Each bind sets the texts and tags the share button with
 * the cursor position, then hands the thumbnail download to one shared background thread. The
 * finished bitmap is posted to the main thread and applied only if the image still carries the
 * same URL tag.
 */
package com.mivorio.dev245803.app306234;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video list: a row per stored video, with its thumbnail loaded off the main thread. A row
 * click opens the video, its share button shares it.
 */
public class VideoListAdapter extends CursorAdapter {
    /**
     * Static and single-threaded, so thumbnails from every adapter download one at a time, in the
     * order they were submitted.
     */
    private static final ExecutorService THUMBNAILS = Executors.newSingleThreadExecutor();

    private final YouTubeActivityBase activity;
    private final int rowLayout;

    public VideoListAdapter(Context context, Cursor cursor, ListView listView, int rowLayout) {
        // false: the cursor is not requeried automatically when its data changes.
        super(context, cursor, false);
        this.activity = (YouTubeActivityBase) context;
        this.rowLayout = rowLayout;
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed, not the row id.
                activity.openVideo(position);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        // Made once per inflated row; the listener reads which video it is from the view's tag at
        // click time, so a recycled row needs only a new tag.
        row.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.shareVideo((Integer) view.getTag());
            }
        });
        return row;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        ((TextView) row.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) row.findViewById(R.id.description)).setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        ((TextView) row.findViewById(R.id.pubdate)).setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        // The cursor position is boxed as an Integer, matching the cast in the share listener.
        row.findViewById(R.id.share).setTag(cursor.getPosition());
        final ImageView image = (ImageView) row.findViewById(R.id.thumb);
        final String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        // Cleared first so a recycled row does not show the previous video's thumbnail while this
        // one loads.
        image.setImageDrawable(null);
        // The URL tag marks which download this image is waiting for.
        image.setTag(thumb);
        if (thumb == null || thumb.equals("")) {
            return;
        }
        THUMBNAILS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor thread, so the network read and decoding stay off the
                    // main thread.
                    InputStream in = new URL(thumb).openStream();
                    // decodeStream answers null for data it can't decode, and the image is then
                    // set to no bitmap.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // post runs the update on the main thread, where views may be touched.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            // The row may have been reused for another video meanwhile.
                            if (thumb.equals(image.getTag())) {
                                image.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // No thumbnail; the row keeps its text.
                }
            }
        });
    }
}
