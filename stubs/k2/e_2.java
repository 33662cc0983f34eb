/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package k2;

/** DefaultDrmSessionManagerProvider. */
public final class e_2 {
    private e_2() {
    }

    /** createManager. */
    public static b_2 b(Object drmConfiguration) {
        return new b_2(drmConfiguration);
    }
}
