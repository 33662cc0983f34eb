package playersource

/* What the headless player builds its ExoVideoPlayer from. */
typealias VideoPlayerSourceFactory = app.videoplayer.VideoPlayerFactory
