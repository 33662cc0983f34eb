/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.net.Uri;

/** MediaItem: what to play; l holds its URI and DRM configuration (none in the stand-in). */
public final class MediaItem {
    public final LocalConfiguration l;

    private MediaItem(Uri uri) {
        l = new LocalConfiguration(uri);
    }

    public static MediaItem b(Uri uri) {
        return new MediaItem(uri);
    }

    /** MediaItem.LocalConfiguration. */
    public static final class LocalConfiguration {
        public final Uri a;
        public final Object c = null;

        LocalConfiguration(Uri uri) {
            a = uri;
        }
    }
}
