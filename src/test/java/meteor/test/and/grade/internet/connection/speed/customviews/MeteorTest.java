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

@RunWith(RobolectricTestRunner.class)
public class MeteorTest {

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
        meteor.setValue(1);
        assertEquals(100, meteor.duration);
        float[] before = meteor.lengths.clone();
        meteor.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNotEquals(Arrays.toString(before), Arrays.toString(meteor.lengths));
        for (float length : meteor.lengths) {
            assertEquals(true, length >= meteor.offset);
        }
        meteor.stop();
        float[] stopped = meteor.lengths.clone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.toString(stopped), Arrays.toString(meteor.lengths));

        meteor.animateColor(0xFFFF0000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0xFFFF0000, meteor.color);
        assertEquals(0xFFFF0000, meteor.gradientColor);
    }
}
