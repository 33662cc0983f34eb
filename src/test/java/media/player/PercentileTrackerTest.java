package media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PercentileTrackerTest {

    @Test
    public void weightedMedianOverSlidingWindow() {
        PercentileTracker tracker = new PercentileTracker(4);
        assertTrue(Float.isNaN(tracker.percentile()));
        tracker.add(1, 3f);
        tracker.add(1, 1f);
        tracker.add(2, 2f);
        assertEquals(2f, tracker.percentile(), 0f);
        // Adding weight 4 drops the three oldest samples.
        tracker.add(1, 9f);
        tracker.add(3, 7f);
        assertEquals(7f, tracker.percentile(), 0f);
        assertEquals(4, tracker.totalWeight);
    }

    @Test
    public void oldestSampleIsTrimmedNotDropped() {
        PercentileTracker tracker = new PercentileTracker(3);
        tracker.add(2, 1f);
        tracker.add(2, 5f);
        // The oldest keeps weight 1 of 2: values 1 (w1) and 5 (w2), half of 3 is reached at 5.
        assertEquals(5f, tracker.percentile(), 0f);
        assertEquals(3, tracker.totalWeight);
    }
}
