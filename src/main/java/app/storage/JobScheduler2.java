package app.storage;

import app.model.ConnectionChangedTriggerType;

public interface JobScheduler2 {
    ConnectionChangedTriggerType getJobInfo();
    void addJobListener(JobListener listener);
    void cancelAll();
    void removeJobListener(JobListener listener);

    interface JobListener {
        /**
         * Listeners receive the ConnectionChangedTriggerType of the finished job.
         */
        void onJobFinished(ConnectionChangedTriggerType completedJobInfo);
    }
}
