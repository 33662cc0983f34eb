package app.video

/* The video test's name for the factory of the player's first-frame listener. */
typealias ExoPlayerVideoListenerFactory = listeners.PlayerVideoEventListenerFactory
