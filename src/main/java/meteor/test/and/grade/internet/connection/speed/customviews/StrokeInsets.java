package meteor.test.and.grade.internet.connection.speed.customviews;

import android.graphics.Paint;

/** The drawing insets of Meteor. */
public final class StrokeInsets {
    private StrokeInsets() {
    }

    /** The coordinate moved back by the paint's stroke width divided by divisor. */
    public static float inset(Paint paint, float divisor, float coordinate) {
        return coordinate - paint.getStrokeWidth() / divisor;
    }
}
