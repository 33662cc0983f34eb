/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** MediaSource; the stand-in player loads its URI. */
public interface MediaSource {
    Uri getUri();
}
