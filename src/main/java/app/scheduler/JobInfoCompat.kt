package app.scheduler

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.os.Build
import android.os.Bundle

object JobInfoCompat {
    /** Attaches the pipeline data to the job (transient extras exist from API 26). */
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.O)
    fun setExtras(builder: JobInfo.Builder, extras: Bundle): JobInfo.Builder = builder.setTransientExtras(extras)
}
