/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.net.Uri;

/** MediaItem: what to play; localConfiguration holds its URI and DRM configuration (none in the stand-in). */
public final class MediaItem {
    public final LocalConfiguration localConfiguration;

    private MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    /** MediaItem.LocalConfiguration. */
    public static final class LocalConfiguration {
        public final Uri uri;
        public final Object drmConfiguration = null;

        LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }
}
