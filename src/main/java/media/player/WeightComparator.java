/*
 * Orders samples by value, not by weight, using Float.compare, which places NaN after all other
 * values.
 */
package media.player;

import java.util.Comparator;

import media.player.PercentileTracker.Sample;

public final class WeightComparator implements Comparator<Sample> {

    @Override
    public final int compare(Sample lhsSample, Sample rhsSample) {
        return Float.compare(lhsSample.value, rhsSample.value);
    }
}
