/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2.drm;

/** DefaultDrmSessionManagerProvider. */
public final class DefaultDrmSessionManagerProvider {
    private DefaultDrmSessionManagerProvider() {
    }

    public static DefaultDrmSessionManager createManager(Object drmConfiguration) {
        return new DefaultDrmSessionManager(drmConfiguration);
    }
}
