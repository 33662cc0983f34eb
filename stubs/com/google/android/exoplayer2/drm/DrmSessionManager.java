/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.drm;

/** DrmSessionManager. */
public interface DrmSessionManager {
    DrmSessionManager DRM_UNSUPPORTED = new DrmSessionManager() {
    };
}
