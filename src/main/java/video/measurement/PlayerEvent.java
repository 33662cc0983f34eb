package video.measurement;

/**
 * Player event callback types.
 */
public enum PlayerEvent {
    /**
     * Getting metadata of video stream.
     */
    GETTING_INFORMATION,

    /**
     * Player initialization.
     */
    PLAYER_PREPARING,

    /**
     * Player is ready to play video stream.
     */
    PLAYER_READY,

    /**
     * Successful playing of the stream to the end.
     */
    FINISHED,

    /**
     * Playing started (playing state started).
     */
    STARTED,

    /**
     * Playing paused.
     */
    PAUSED,

    /**
     * The playback has been stopped.
     */
    STOPPED,

    /**
     * Starting buffering.
     */
    START_BUFFERING,

    /**
     * Buffering is over.
     */
    STOP_BUFFERING,

    /**
     * Seeking started.
     */
    SEEK_START,

    /**
     * Seeking ended.
     */
    SEEK_END,

    /**
     * The error during playback.
     */
    ERROR,

    /**
     * Playback cancelled.
     */
    CANCELLED,

    /**
     * The video stream was skipped intentionally.
     */
    INTENTIONAL_INTERRUPTED,

    /**
     * Unknown event.
     */
    UNKNOWN,

    /**
     * Custom event.
     */
    CUSTOM
}
