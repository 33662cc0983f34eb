package app.crashreport

import android.app.Application
import android.content.Context
import app.secrets.SecretsInitialiser
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import reporting.CrashReporter

/**
 * Reports crashes and messages to Sentry. initialize only sets Sentry up when the decrypted config
 * supplies a non-empty DSN.
 */
class SentryCrashReporter(
    context: Application,
    private val secrets: SecretsInitialiser
): CrashReporter {
    private val context: Context = context

    override fun initialize(apiConfigSecret: String) {
        val envConfig = secrets.initialiseSecrets(apiConfigSecret)

        // Check if DSN is available
        val dsn = envConfig.apiSecret?.dsn

        // A missing or empty DSN returns quietly, and Sentry is not initialised from here.
        if (dsn.isNullOrEmpty()) {
            return
        }

        // Any exception from init or tagging is swallowed, so a failed setup never reaches the
        // caller.
        try {
            // Initialize Sentry manually with the DSN
            SentryAndroid.init(context) { options ->
                options.dsn = dsn
            }

            // Set custom version information
            Sentry.setTag("ndc_vrs", "82.5.5")

            // Set SDK type
            Sentry.setTag("sdk_type", "new_sdk")
        } catch (e: Exception) {
            // initialisation failures are ignored
        }
    }

    override fun report2(e: Throwable) {
        Sentry.captureException(e)
    }

    override fun reportWithMessage(e: Exception, message: String) {
        // The message goes with the event, as an extra of its scope.
        Sentry.captureException(e) { scope -> scope.setExtra("Message", message) }
    }

    override fun logMessage(message: String?) {
        // A null message is dropped, not sent.
        message?.let {
            Sentry.captureMessage(it)
        }
    }
}
