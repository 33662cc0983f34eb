/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package i3;

import android.net.Uri;
import com.google.android.exoplayer2.q_2;

/** ProgressiveMediaSource of one media item, with its Factory b_2. */
public class i0_2 implements w {
    public final q_2 mediaItem;
    public final Object dataSourceFactory;

    public i0_2(q_2 mediaItem, Object dataSourceFactory, b2.h_2 extractorFactory, k2.k_2 drmSessionManager,
                Object loadErrorHandlingPolicy, int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return mediaItem.l.a;
    }

    public static class b_2 {
        private final Object dataSourceFactory;
        private l2.f_2 extractorsFactory = new l2.f_2();

        public b_2(Object dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public b_2 setExtractorsFactory(l2.f_2 extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public i0_2 createMediaSource(Uri uri) {
            return new i0_2(q_2.b(uri), dataSourceFactory, new b2.h_2(extractorsFactory), k2.k_2.a, null, 1048576);
        }
    }
}
