/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

/** ExoPlayer, with its Builder. */
public interface ExoPlayer extends Player {

    final class Builder {
        public final Context a;
        public DefaultLoadControl loadControl;
        public Looper looper;
        /** Set once a player has been built from this builder. */
        public boolean t;

        public Builder(Context context) {
            a = context;
        }

        public Builder a(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }
    }
}
