/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package i3;

import android.net.Uri;

/** MediaSource; the stand-in player loads its URI. */
public interface w {
    Uri getUri();
}
