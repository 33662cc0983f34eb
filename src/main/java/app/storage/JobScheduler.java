package app.storage;

import app.model.JobInfo;

public interface JobScheduler {
    JobInfo getJobInfo();
    void addJobListener(JobListener listener);
    void cancelAll();
    void removeJobListener(JobListener listener);

    interface JobListener {
        /**
         * Listeners receive the JobInfo of the finished job.
         */
        void onJobFinished(JobInfo completedJobInfo);
    }
}
