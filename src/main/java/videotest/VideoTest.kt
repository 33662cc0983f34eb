/*
 * Declares two empty classes, VideoTestManager and VideoTestHandler.
 */
package videotest

class VideoTestManager

class VideoTestHandler

