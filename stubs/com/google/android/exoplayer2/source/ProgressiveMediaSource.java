/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

/** ProgressiveMediaSource of one media item, with its Factory. */
public class ProgressiveMediaSource implements MediaSource {
    public final MediaItem mediaItem;
    public final Object dataSourceFactory;

    /**
     * Drops the extractor factory, DRM manager, error policy and check interval, which ExoPlayer's
     * source uses to load and parse the media.
     */
    public ProgressiveMediaSource(MediaItem mediaItem, Object dataSourceFactory, b2.h_2 extractorFactory, DrmSessionManager drmSessionManager,
                Object loadErrorHandlingPolicy, int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return mediaItem.localConfiguration.uri;
    }

    public static class Factory {
        private final Object dataSourceFactory;
        private DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        public Factory(Object dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(MediaItem.fromUri(uri), dataSourceFactory, new b2.h_2(extractorsFactory), DrmSessionManager.DRM_UNSUPPORTED, null, 1048576);
        }
    }
}
