/* Stand-in for the ExoPlayer library; see README "Stand-ins". */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

/** ExoPlayer, with its Builder. */
public interface ExoPlayer extends Player {

    final class Builder {
        public final Context context;
        public DefaultLoadControl loadControl;
        public Looper looper;
        /** Set once a player has been built from this builder. */
        public boolean buildCalled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }
    }
}
