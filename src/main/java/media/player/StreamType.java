/*
 * Lists three stream delivery formats: DASH, progressive and HLS.
 */
package media.player;

public enum StreamType {
    DASH,
    PROGRESSIVE,
    HLS
}
