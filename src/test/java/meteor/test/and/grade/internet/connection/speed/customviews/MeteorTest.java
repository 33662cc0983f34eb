/*
 * Checks the Meteor gauge inflated from the main layout: its colours and position come from
 * resources, animateColor reaches its target, and start and stop drive the line lengths. Frames
 * are driven by hand. The choreographer is paused and the main looper clock is advanced 16 ms at a
 * time, so each frame sees a later time than the one before.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import meteor.test.and.grade.internet.connection.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MeteorTest {

    /** Advances the clock frame by frame, so each animation frame sees its own time. */
    private static void idle(long millis) {
        // With 16 ms steps t runs 0, 16, …, so idle(1000) takes 63 steps, 1008 ms in all.
        // idle(150) takes 160 ms, idle(200) 208 ms and idle(500) 512 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void inflatedGaugeAnimatesLinesAndColor() {
        Context context = RuntimeEnvironment.getApplication();
        Meteor meteor = LayoutInflater.from(context).inflate(R.layout.activity_main, null)
                .findViewById(R.id.meteor);
        assertEquals(context.getColor(R.color.meteor_main), meteor.color);
        assertEquals(context.getColor(R.color.meteor_gradient), meteor.gradientColor);
        assertEquals(context.getColor(R.color.meteor_background), meteor.backgroundColor);
        assertEquals(Meteor.Position.LEFT, meteor.position);

        meteor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // frames then come only as the clock is advanced, not on their own
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        meteor.animateColor(0xFFFF0000);
        idle(1000);
        assertEquals(0xFFFF0000, meteor.color);
        assertEquals(0xFFFF0000, meteor.gradientColor);

        meteor.setValue(1);
        // A value of 1 must yield an animation duration of 100.
        assertEquals(100, meteor.duration);
        // The array is cloned because the animators write into lengths in place.
        float[] before = meteor.lengths.clone();
        meteor.start();
        idle(150);
        assertNotEquals(Arrays.toString(before), Arrays.toString(meteor.lengths));
        meteor.stop();
        // animators already started run to their end; no new ones follow
        idle(200);
        float[] stopped = meteor.lengths.clone();
        for (float length : stopped) {
            // Every line length must lie in the half-open range from offset to offset + range.
            assertEquals(true, length >= meteor.offset && length < meteor.offset + meteor.range);
        }
        // After 512 more ms nothing has changed, so no animator is still running.
        idle(500);
        assertEquals(Arrays.toString(stopped), Arrays.toString(meteor.lengths));
    }
}
