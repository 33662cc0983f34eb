package androidx.fragment.app;

import android.graphics.Paint;

/** Drawing helper of the app's merged classes. */
public final class a_2 {
    private a_2() {
    }

    /** value moved back by the paint's stroke width divided by divisor. */
    public static float a(Paint paint, float divisor, float value) {
        return value - paint.getStrokeWidth() / divisor;
    }
}
