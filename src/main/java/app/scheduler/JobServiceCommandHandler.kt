/*
 * Runs commands for a JobService and reports each job as finished once its command completes.
 */
package app.scheduler

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import device.info.ServiceLocator

@SuppressLint("NewApi")
class JobServiceCommandHandler(
    serviceLocator: ServiceLocator
) : CommandHandler<JobServiceCommandHandler.JobCommandParameters>(serviceLocator) {
    /**
     * Command arguments come from the job's transient extras.
     */
    class JobCommandParameters(params: JobParameters) : CommandParameters(params.transientExtras) {
        val jobParameters: JobParameters = params
    }

    val lock = Any()
    var jobService: JobService? = null

    override fun finish(commandParameters: JobCommandParameters) {
        synchronized(lock) {
            // With no jobService set, nothing is reported. Passing false asks the system not to
            // reschedule the job.
            jobService?.jobFinished(commandParameters.jobParameters, false)
        }
    }
}
