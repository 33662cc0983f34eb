/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;
import java.util.Objects;

/** Util. */
public final class Util {
    /** SDK_INT. */
    public static final int a = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** getUserAgent. */
    public static String F(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/stand-in";
    }

    /** areEqual. */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
