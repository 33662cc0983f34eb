/*
 * Keeps a sliding window of weighted float samples whose total weight is capped, and reports their
 * weighted median. add sorts the list by insertion index so the oldest samples sit at the front
 * for eviction, while percentile sorts it by value. sortMode records which order the list is in,
 * so repeated calls of the same kind skip the sort. Evicted samples go into a pool of up to five
 * and are reused by later adds.
 */
package media.player;

import java.util.ArrayList;
import java.util.Collections;

public final class PercentileTracker {

    public static final IndexComparator INDEX_ORDER = new IndexComparator();
    public static final WeightComparator WEIGHT_ORDER = new WeightComparator();

    public final ArrayList<Sample> samples;
    public final Sample[] pool;

    /**
     * -1 before any call, 1 after sorting by index, 0 after sorting by value.
     */
    public int sortMode;

    public int poolSize;
    public int nextIndex;
    /**
     * Sum of the weights of the samples currently in the list; add brings it back to at most
     * maxWeight before returning.
     */
    public int totalWeight;

    public final int maxWeight;

    public PercentileTracker(int maxWeight) {
        this.maxWeight = maxWeight;
        this.samples = new ArrayList<>();
        pool = new Sample[5];
        sortMode = -1;
    }

    public final void add(int weight, float value) {
        int lastIndex;
        Sample sample;
        if (this.sortMode != 1) {
            Collections.sort(this.samples, INDEX_ORDER);
            this.sortMode = 1;
        }

        // Reuses a pooled Sample when one is available; all of its fields are overwritten below.
        if (this.poolSize > 0) {
            Sample[] pooledSamples = this.pool;
            lastIndex = this.poolSize - 1;
            this.poolSize = lastIndex;
            sample = pooledSamples[lastIndex];
        } else {
            sample = new Sample();
        }

        sample.index = this.nextIndex;
        this.nextIndex = this.nextIndex + 1;
        sample.weight = weight;
        sample.value = value;
        this.samples.add(sample);
        this.totalWeight += weight;

        // Drop or trim the oldest samples until the total weight fits
        while(this.totalWeight > this.maxWeight) {
            int excessWeight = this.totalWeight - this.maxWeight;
            Sample oldest = this.samples.get(0);
            // Example: maxWeight 10 with samples of weight 4 and 5, then adding weight 3, gives a
            // total of 12 and an excess of 2. The oldest weight 4 is more than 2, so it is trimmed
            // to 2 and the total becomes 10. A single sample heavier than maxWeight is trimmed
            // down to maxWeight.
            if (oldest.weight <= excessWeight) {
                this.totalWeight -= oldest.weight;
                this.samples.remove(0);
                // The pool holds at most five samples; any further evicted ones are simply
                // dropped.
                if (this.poolSize < 5) {
                    lastIndex = this.poolSize++;
                    this.pool[lastIndex] = oldest;
                }
            } else {
                oldest.weight -= excessWeight;
                this.totalWeight -= excessWeight;
            }
        }
    }

    // Weighted median of the sample values
    public final float percentile() {
        int borderWeight;
        if (this.sortMode != 0) {
            Collections.sort(this.samples, WEIGHT_ORDER);
            this.sortMode = 0;
        }

        // Example: values 1, 3 and 7 with weights 2, 2 and 6 (total 10) give a target of 5. The
        // running weights 2, 4 and 10 first reach 5 at value 7, which is returned.
        float desiredWeight = 0.5F * (float)this.totalWeight;
        int accumulatedWeight = 0;
        int samplesSize = this.samples.size();

        for(int i = 0; i < samplesSize; ++i) {
            Sample sample = this.samples.get(i);
            borderWeight = accumulatedWeight + sample.weight;
            if ((float)borderWeight >= desiredWeight) {
                return sample.value;
            }

            accumulatedWeight = borderWeight;
        }

        float value;
        // An empty list yields NaN.
        if (this.samples.isEmpty()) {
            value = Float.NaN;
        } else {
            ArrayList<Sample> samples = this.samples;
            value = samples.get(samples.size() - 1).value;
        }

        return value;
    }

    public static final class Sample {
        public int weight;
        public int index;
        public float value;
    }
}
