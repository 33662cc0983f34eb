/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package k2;

/** DefaultDrmSessionManager for one DRM configuration. */
public class b_2 implements k_2 {
    public final Object configuration;

    public b_2(Object configuration) {
        this.configuration = configuration;
    }
}
