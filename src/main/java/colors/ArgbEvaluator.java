/*
 * Blends two packed ARGB ints channel by channel, for a fraction that goes from the start colour
 * to the end colour.
 */
package colors;

/** Interpolates each ARGB channel between two colours. */
public final class ArgbEvaluator {
    private final int from;
    private final int to;

    public ArgbEvaluator(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int evaluate(float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            // Each channel moves by its rounded share: from 0x00 to 0xFF at 0.5 gives 0 +
            // round(127.5) = 128.
            result |= (a + Math.round((b - a) * fraction)) << shift;
        }
        return result;
    }
}
