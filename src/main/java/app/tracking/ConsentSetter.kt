package app.tracking

import android.app.Application
import android.content.Context
import android.os.Bundle
import app.scheduler.ExecutionType
import app.util.putEnumExtra
import device.info.ServiceLocator

/** Hands the user's collection consent to the SDK process as a SET_CONSENT command. */
object ConsentSetter {
    @JvmStatic
    fun setConsent(context: Context, consentGiven: Boolean) {
        val bundle = Bundle().apply {
            putEnumExtra("EXECUTION_TYPE", ExecutionType.SET_CONSENT)
            putBoolean("CONSENT_GIVEN", consentGiven)
        }
        ServiceLocator.from(context.applicationContext as Application).taskBundleProvider().send(context, bundle)
    }
}
