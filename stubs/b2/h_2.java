/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package b2;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

/** ProgressiveMediaExtractor.Factory over an ExtractorsFactory. */
public class h_2 {
    public final DefaultExtractorsFactory extractorsFactory;

    public h_2(DefaultExtractorsFactory extractorsFactory) {
        this.extractorsFactory = extractorsFactory;
    }
}
