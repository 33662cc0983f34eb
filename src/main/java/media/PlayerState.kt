/*
 * Names the playback stages: idle, buffering, ready, ended or unknown.
 */
package media

enum class PlayerState {
    IDLE,
    BUFFERING,
    READY,
    ENDED,
    UNKNOWN
}
