/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package k2;

/** DrmSessionManager; a is DRM_UNSUPPORTED. */
public interface k_2 {
    k_2 a = new k_2() {
    };
}
