/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2.drm;

/** DrmSessionManager; a is DRM_UNSUPPORTED. */
public interface DrmSessionManager {
    DrmSessionManager a = new DrmSessionManager() {
    };
}
