/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.net.Uri;

/** MediaItem: what to play; l holds its URI and DRM configuration (none in the stand-in). */
public final class q_2 {
    public final h_2 l;

    private q_2(Uri uri) {
        l = new h_2(uri);
    }

    public static q_2 b(Uri uri) {
        return new q_2(uri);
    }

    /** MediaItem.LocalConfiguration. */
    public static final class h_2 {
        public final Uri a;
        public final Object c = null;

        h_2(Uri uri) {
            a = uri;
        }
    }
}
