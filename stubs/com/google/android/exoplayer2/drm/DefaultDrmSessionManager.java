/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.drm;

/** DefaultDrmSessionManager for one DRM configuration. */
public class DefaultDrmSessionManager implements DrmSessionManager {
    public final Object configuration;

    public DefaultDrmSessionManager(Object configuration) {
        this.configuration = configuration;
    }
}
