/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

/** ExoPlayer, with its Builder c_2. */
public interface ExoPlayer extends x_2 {

    final class c_2 {
        public final Context a;
        public g2.d_2 loadControl;
        public Looper looper;
        /** Set once a player has been built from this builder. */
        public boolean t;

        public c_2(Context context) {
            a = context;
        }

        public c_2 a(g2.d_2 loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public c_2 setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }
    }
}
