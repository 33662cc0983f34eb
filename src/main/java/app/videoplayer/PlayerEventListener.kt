/*
 * Turns the player's state-change callback into calls on the owning ExoVideoPlayer's listener and
 * forwards playback errors; every other Player.Listener callback is an empty override.
 * ExoVideoPlayer attaches it only when supportsVideoListener() is false. Reaching the ended state
 * logs VIDEO_FINISHED and sends the finish and playback-event callbacks, without releasing the
 * player.
 */
package app.videoplayer

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import media.PlayerState
import media.VideoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.video.VideoSize

class PlayerEventListener(
    val videoPlayer: ExoVideoPlayer
) : Player.Listener {

    /**
     * Raw ints 1 to 4 map to IDLE, BUFFERING, READY and ENDED; any other value becomes UNKNOWN and
     * falls into the empty branch. playWhenReady is not read, so the callback chosen depends only
     * on playbackState.
     */
    override fun onPlayerStateChanged(playbackState: Int, playWhenReady: Boolean) {
        val playerState = when (playbackState) {
            1 -> PlayerState.IDLE
            2 -> PlayerState.BUFFERING
            3 -> PlayerState.READY
            4 -> PlayerState.ENDED
            else -> PlayerState.UNKNOWN
        }
        when (playerState) {
            PlayerState.IDLE -> videoPlayer.listener?.onIdle()

            PlayerState.BUFFERING -> videoPlayer.listener?.onBuffering()

            PlayerState.READY -> videoPlayer.listener?.onReady()

            // Example: playbackState 4 maps to ENDED; the event is logged, then onVideoFinished
            // and onPlaybackEvent each get a fresh getPlaybackInfo() result. This matches what
            // ExoVideoPlayer.stop() reports, but the player is not released here.
            PlayerState.ENDED -> {
                VideoPlayer.logEvent(videoPlayer, "VIDEO_FINISHED")

                val videoPlayback = videoPlayer.getPlaybackInfo()
                videoPlayer.listener?.onVideoFinished(videoPlayback)

                val playbackInfo = videoPlayer.getPlaybackInfo()
                videoPlayer.listener?.onPlaybackEvent(playbackInfo)
            }

            else -> {}
        }
    }

    /**
     * Errors go straight to the listener; with no listener set they are dropped.
     */
    override fun onPlayerError(error: PlaybackException) {
        videoPlayer.listener?.onPlayerError(error)
    }

    /**
     * From here to the end of the class every override is empty, so these events have no effect on
     * the player or its listener.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        //nop
    }

    override fun C() {
        //nop
    }

    override fun onAvailableCommandsChanged(commands: Player.Commands?) {
        //nop
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes?) {
        //nop
    }

    override fun F(volume: Int, muted: Boolean) {
        //nop
    }

    override fun onTimelineChanged(timeline: Timeline?, reason: Int) {
        //nop
    }

    override fun onVolumeChanged(volume: Float) {
        //nop
    }

    override fun I(repeatMode: Int) {
        //nop
    }

    override fun onMediaItemTransition(reason: Int, mediaItem: MediaItem?) {
        //nop
    }

    override fun N(reason: Int) {
        //nop
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo?) {
        //nop
    }

    override fun onPositionDiscontinuity(reason: Int, oldPosition: Player.PositionInfo?, newPosition: Player.PositionInfo?) {
        //nop
    }

    override fun S(mediaMetadata: MediaMetadata?) {
        //nop
    }

    override fun T(isLoading: Boolean) {
        //nop
    }

    override fun Y(reason: Int, playWhenReady: Boolean) {
        //nop
    }

    override fun onEvents() {
        //nop
    }

    override fun a0() {
        //nop
    }

    /**
     * States are handled only through onPlayerStateChanged above, so a change delivered only
     * through this callback triggers nothing.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        //nop
    }

    override fun onRenderedFirstFrame() {
        //nop
    }

    override fun onCues(cues: MutableList<p3.c_2>?) {
        // nop
    }

    override fun onCues(cueGroup: p3.c_2?) {
        // nop
    }

    /**
     * Only onPlayerError forwards errors; changes reported here, including a cleared error, are
     * ignored.
     */
    override fun onPlayerErrorChanged(error: PlaybackException?) {
        // nop
    }

    override fun k0() {
        //nop
    }

    override fun l(isLoading: Boolean) {
        // nop
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters?) {
        // nop
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        // nop
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        // nop
    }

    override fun onMetadata(metadata: Metadata?) {
        // nop
    }

    override fun r0(playlistMetadata: MediaMetadata?) {
        // nop
    }

    /**
     * Video size and surface size changes are not reported to the listener.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize?) {
        // nop
    }

    override fun t0(enabled: Boolean) {
        // nop
    }

    override fun w(value: Int) {
        // nop
    }

    override fun onTracksChanged(tracks: Tracks?) {
        // nop
    }
}
