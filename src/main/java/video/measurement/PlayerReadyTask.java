package video.measurement;

/** Run once the player is ready: with a test length, stops the player when that much has played. */
public final class PlayerReadyTask implements Runnable {
    private final MeasurementSession session;

    public PlayerReadyTask(MeasurementSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        PlayerMeasurementSession playerSession = (PlayerMeasurementSession) session;
        if (playerSession.testLengthMs > 0L) {
            playerSession.handler.postDelayed(() -> playerSession.dispatchEvent(10, null), playerSession.testLengthMs);
        }
    }
}
