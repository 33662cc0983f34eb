package app.capture;

/** Hears a CaptureSource (app.storage); no caller names a member of it. */
public interface CaptureListener {
}
