/*
 * Clients and FeedProvider's URI matcher share this authority, so the channels and videos paths
 * below resolve to that provider's tables.
 */
package com.mivorio.dev245803.app306234;

import android.net.Uri;

/**
 * The URIs of FeedProvider's tables.
 */
public final class FeedContract {
    public static final String AUTHORITY = "com.mivorio.dev245803.app306234.feed";

    private FeedContract() {
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class Videos {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");
    }
}
