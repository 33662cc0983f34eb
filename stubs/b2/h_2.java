/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package b2;

/** ProgressiveMediaExtractor.Factory over an ExtractorsFactory. */
public class h_2 {
    public final l2.f_2 extractorsFactory;

    public h_2(l2.f_2 extractorsFactory) {
        this.extractorsFactory = extractorsFactory;
    }
}
