/*
 * Callbacks from a MeasurementSession. onProgress carries the played video time in ms.
 */
package video.measurement;

/** Hears a video measurement session. */
public interface MeasurementListener {
    void onInitialised();

    void onVideoStarted();

    void onBufferingStart();

    void onBufferingEnd();

    void onProgress(long videoTimeMs);

    void onError(String message);
}
