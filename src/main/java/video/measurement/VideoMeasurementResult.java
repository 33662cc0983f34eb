package video.measurement;

/**
 * Mutable holder for one playback measurement. Numeric fields default to -1 and strings to "",
 * except for a few. testDuration and timeoutReason default to 0. platform defaults to "UNKNOWN".
 * sessionId, requestedQuality and interfaceName default to null. Callers that read the fields
 * should treat these defaults as values that were never set.
 */
public final class VideoMeasurementResult {
    /**
     * Session ID.
     */
    public String sessionId;

    /**
     * Initialisation time.
     */
    public long initialisationTime = -1;

    /**
     * Time to first frame.
     */
    public long timeToFirstFrame = -1;

    /**
     * Total buffering time.
     */
    public long bufferingTime = -1;

    /**
     * Total buffering events.
     */
    public long bufferingCounter = -1;

    /**
     * Total seeking time.
     */
    public long seekingTime = -1;

    /**
     * Total seeking events.
     */
    public long seekingCounter = -1;

    /**
     * Detailed events log.
     */
    public String events = "";

    /**
     * Detailed traffic log.
     */
    public String trafficEvents = "";

    /**
     * Detailed statistics of video playback buffering.
     */
    public String bufferingUpdatesEvents = "";

    /**
     * Platform name.
     */
    public String platform = "UNKNOWN";

    /**
     * Resouce id or url of test stream.
     */
    public String resource = "";

    /**
     * Duration of video.
     */
    public long duration = -1;

    /**
     * Has Internet connection been switched during measurement.
     */
    public boolean isNetworkChanged = false;

    /**
     * IP address.
     */
    public String ip = "";

    /**
     * Video stream server host name.
     */
    public String host = "";

    /**
     * Test duration.
     */
    public long testDuration = 0;

    /**
     * Video stream bitrate.
     */
    public long bitrate = -1;

    /**
     * Video stream mime.
     */
    public String mime = "";

    /**
     * Video stream height.
     */
    public int videoHeight = -1;

    /**
     * Video stream width.
     */
    public int videoWidth = -1;

    /**
     * Video stream codec.
     */
    public String codec = "";

    /**
     * Video stream profile.
     */
    public int profile = -1;

    /**
     * Video stream level.
     */
    public int level = -1;

    /**
     * Initial buffer time.
     */
    public double initialBufferTime = -1;

    /**
     * Stalling ratio.
     */
    public double stallingRatio = -1;

    /**
     * Video play duration.
     */
    public double videoPlayDuration = -1;

    /**
     * Resolution metric quality.
     */
    public int videoResolution = -1;

    /**
     * Video code metric quality.
     */
    public int videoCode = -1;

    /**
     * Video code profile metric quality.
     */
    public int videoCodeProfile = -1;

    /**
     * Reason for interrupting Qos testing.
     */
    public int timeoutReason = 0;

    /**
     * Requested video length in milliseconds.
     */
    public long requestedVideoLengthMillis = -1;

    /**
     * Is quality changed while playing video.
     */
    public boolean isQualityChanged = false;

    /**
     * Requested video quality.
     */
    public String requestedQuality;

    /**
     * Interface name.
     */
    public String interfaceName;

    /** Whether the video played to its end or the test length. */
    public boolean completed = false;

    /** Bytes received while the video played. */
    public long bytesDownloaded = -1;

    /** Time to connect to the video server and to its first byte, in ms. */
    public long connectionSetupTime = -1;

    public long firstByteTime = -1;

    public double frameRate = -1;

    public String screenInfo = "";

    /** Average over requested bitrate; stall time in seconds. */
    public double bitrateRatio = -1;

    public double stallDuration = -1;

    public int droppedFrames = -1;

    public int qualitySwitches = -1;

    public String networkType = "";

    /** Position reached in the video, in ms. */
    public long playbackPosition = -1;

    public boolean isLive = false;

    // The video test's names for fields above.
    public long getVideoLength() { return duration; }

    public void setVideoLength(long value) { duration = value; }

    public String getInterface() { return interfaceName; }

    public void setInterface(String value) { interfaceName = value; }

    public long getVideoBitrate() { return bitrate; }

    public void setVideoBitrate(long value) { bitrate = value; }

    /** Seconds from the start to the first frame. */
    public double getStartupDelay() { return initialBufferTime; }

    public void setStartupDelay(double value) { initialBufferTime = value; }

    public long getStallCount() { return bufferingCounter; }

    public void setStallCount(long value) { bufferingCounter = value; }

    public double getPlayingTime() { return videoPlayDuration; }

    public void setPlayingTime(double value) { videoPlayDuration = value; }

    /**
     * Multi-line text for logs. sessionId is not included. Null strings such as interfaceName or
     * requestedQuality are printed as the text "null", because StringBuilder does that for a null
     * String.
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        // Only trafficEvents is cut, to at most its first 100 characters. For example, a
        // 250-character log shows just its first 100. events and bufferingUpdatesEvents are
        // written whole. trafficEvents must not be null here, or length() throws a
        // NullPointerException.
        builder.append("\nVideoMeasurementResult{")
                .append("\n  mInitialisationTime = ").append(initialisationTime)
                .append("\n  mTimeToFirstFrame = ").append(timeToFirstFrame)
                .append("\n  mBufferingTime = ").append(bufferingTime)
                .append("\n  mBufferingCounter = ").append(bufferingCounter)
                .append("\n  mSeekingTime = ").append(seekingTime)
                .append("\n  mSeekingCounter = ").append(seekingCounter)
                .append("\n  mEvents = \'").append(events).append('\'')
                .append("\n  mTrafficEvents = \'")
                .append(trafficEvents.length() > 100 ? trafficEvents.substring(0, 100) : trafficEvents).append('\'')
                .append("\n  mBufferingUpdatesEvents = \'").append(bufferingUpdatesEvents).append('\'')
                .append("\n  mPlatform = \'").append(platform).append('\'')
                .append("\n  mInterface = \'").append(interfaceName).append('\'')
                .append("\n  mResource = \'").append(resource).append('\'')
                .append("\n  mDuration = ").append(duration)
                .append("\n  mIsNetworkChanged = ").append(isNetworkChanged)
                .append("\n  mIp = \'").append(ip).append('\'')
                .append("\n  mHost = \'").append(host).append('\'')
                .append("\n  mTestDuration = \'").append(testDuration).append('\'')
                .append("\n  mBitrate = \'").append(bitrate).append('\'')
                .append("\n  mMime = \'").append(mime).append('\'')
                .append("\n  mVideoHeight = \'").append(videoHeight).append('\'')
                .append("\n  mVideoWidth = \'").append(videoWidth).append('\'')
                .append("\n  mCodec = \'").append(codec).append('\'')
                .append("\n  mProfile = \'").append(profile).append('\'')
                .append("\n  mLevel = \'").append(level).append('\'')
                .append("\n  mInitialBufferTime = \'").append(initialBufferTime).append('\'')
                .append("\n  mStallingRatio = \'").append(stallingRatio).append('\'')
                .append("\n  mVideoPlayDuration = \'").append(videoPlayDuration).append('\'')
                .append("\n  mVideoResolution = \'").append(videoResolution).append('\'')
                .append("\n  mVideoCode = \'").append(videoCode).append('\'')
                .append("\n  mVideoCodeProfile = \'").append(videoCodeProfile).append('\'')
                .append("\n  mTimeoutReason = \'").append(timeoutReason).append('\'')
                .append("\n  mRequestedVideoLengthMillis = \'").append(requestedVideoLengthMillis).append('\'')
                .append("\n  mIsQualityChanged = \'").append(isQualityChanged).append('\'')
                .append("\n  mRequestedQuality = \'").append(requestedQuality).append('\'')
                .append('}');
        return builder.toString();
    }
}
