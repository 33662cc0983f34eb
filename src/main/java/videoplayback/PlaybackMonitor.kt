/*
 * Declares PlaybackMonitor, a class with no members or behaviour.
 */
package videoplayback

class PlaybackMonitor

