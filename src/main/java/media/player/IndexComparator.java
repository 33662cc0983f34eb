/*
 * Orders percentile samples by insertion index, oldest first, so that eviction can always take the
 * front of the list.
 */
package media.player;

import java.util.Comparator;

import media.player.PercentileTracker.Sample;

public final class IndexComparator implements Comparator<Sample> {

    @Override
    public final int compare(Sample lhsSample, Sample rhsSample) {
        return lhsSample.index - rhsSample.index;
    }
}
