package video.measurement;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;

import analytics.AnalyticsEvent;
import events.Event;
import events.EventRecorder;

/**
 * One video measurement: initialisation and buffering times (uptime ms), the video time played
 * and the events logged, measured from the session's start. Its handler thread runs the timers
 * and progress updates.
 */
public class MeasurementSession {
    public boolean initialised;
    public CountDownTimer initialisationTimer;
    public CountDownTimer bufferingTimer;
    public long initialisationDuration;
    public long initialisationStartTime;
    public long videoTime;
    public long bufferingStartTime;
    public long totalBufferingDuration;
    public long bufferingCount;
    /** Null until buffering first starts. */
    public Boolean buffering;
    public MeasurementListener listener;
    public long bufferingTimeoutMs = 10000L;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public final EventRecorder eventRecorder = new EventRecorder();
    private boolean progressStarted;
    private long lastProgressTime;

    /** Every second: adds the time played since the last update, unless buffering. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (buffering == null || !buffering) {
                videoTime += now - lastProgressTime;
            }
            lastProgressTime = now;
            if (listener != null) {
                listener.onProgress(videoTime);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public MeasurementSession() {
        handlerThread = new HandlerThread("VIDEO-MEASUREMENT");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        initialisationStartTime = SystemClock.uptimeMillis();
    }

    public void logEvent(String name, ArrayList<AnalyticsEvent.Parameter> parameters) {
        AnalyticsEvent.Parameter[] values = parameters == null ? null : parameters.toArray(new AnalyticsEvent.Parameter[0]);
        eventRecorder.record(new Event(name, values, SystemClock.uptimeMillis() - initialisationStartTime));
    }

    public synchronized void startProgressUpdates() {
        if (progressStarted) return;
        progressStarted = true;
        lastProgressTime = SystemClock.uptimeMillis();
        handler.postDelayed(progress, 1000L);
    }

    public void reportError(String message) {
        logEvent("ERROR", null);
        if (listener != null) {
            listener.onError(message);
        }
    }

    /** Ends the timers and updates; the session measures nothing more. */
    public void release() {
        if (initialisationTimer != null) initialisationTimer.cancel();
        if (bufferingTimer != null) bufferingTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
    }
}
