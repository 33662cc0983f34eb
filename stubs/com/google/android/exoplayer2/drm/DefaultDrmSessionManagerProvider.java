/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.drm;

/** DefaultDrmSessionManagerProvider. */
public final class DefaultDrmSessionManagerProvider {
    private DefaultDrmSessionManagerProvider() {
    }

    public static DefaultDrmSessionManager createManager(Object drmConfiguration) {
        return new DefaultDrmSessionManager(drmConfiguration);
    }
}
