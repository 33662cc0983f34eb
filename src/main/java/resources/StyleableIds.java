package resources;

import meteor.test.and.grade.internet.connection.speed.R;

/** Styleable attribute sets of the app's custom views. */
public final class StyleableIds {
    /** meteorGradientColor (0), meteorMainColor (1), meteorPosition (2). */
    public static final int[] METEOR = R.styleable.Meteor;

    private StyleableIds() {
    }
}
