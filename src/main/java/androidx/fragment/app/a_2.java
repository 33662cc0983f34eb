package androidx.fragment.app;

import android.graphics.Paint;

/** Project helper placed in a library package: the drawing offsets of customviews/Meteor. */
public final class a_2 {
    private a_2() {
    }

    /** The coordinate moved back by the paint's stroke width divided by divisor. */
    public static float a(Paint paint, float divisor, float coordinate) {
        return coordinate - paint.getStrokeWidth() / divisor;
    }
}
