/*
 * Maps each StreamType ordinal to a case number, with DASH as 1 and HLS as 2; PROGRESSIVE keeps
 * the default of 0.
 */
package media.player;

// Switch table for StreamType
public final class StreamTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[StreamType.values().length];

    static {
        $EnumSwitchMapping$0[StreamType.DASH.ordinal()] = 1;
        $EnumSwitchMapping$0[StreamType.HLS.ordinal()] = 2;
    }
}
