/*
 * RaltaTiaSdk adapts the analytics SDK held by AnalyticsBootstrap to SdkController. initSdk looks
 * up a stored secret through ServiceLocator and chooses a client key and an API key from it. It
 * publishes both keys on AnalyticsBootstrap, initialises SdkFacade with the client key and,
 * outside the SDK process, starts an SdkInitTask on a new thread with the API key. startCollection
 * and stopCollection set consent through ConsentSetter only when SdkFacade reports itself enabled,
 * and then start or stop data collection. isCollecting reads back the agreement flag that
 * ConsentAwareSdk stores.
 */
package app.consent

import android.app.Application
import android.content.Context
import app.preferences.PreferencesManager
import app.secrets.AnalyticsBootstrap
import app.secrets.SdkFacade
import app.secrets.SdkInitTask
import app.secrets.SdkInitializer
import app.tracking.ConsentSetter
import com.raltatia.sdk.framework.AnalyticsSDK
import com.raltatia.sdk.framework.TUException
import device.info.ServiceLocator
import java.util.Objects
import model.ApiSecret

class RaltaTiaSdk(
    private val context: Context,
) : SdkController {

    private fun get(): AnalyticsSDK = AnalyticsBootstrap.analyticsSDK

    override fun initSdk() {
        get()
        val appContext = context.applicationContext
        Objects.toString(context)
        var apiProps: ApiSecret? = null
        try {
            // The cast needs the application context to be an Application. A failed cast, or a
            // missing secret (the !! on null), throws an exception that is caught below, and
            // apiProps stays null.
            ServiceLocator.from(appContext as Application)
            apiProps = ServiceLocator.secretsStore().find("6q+gdjLhANk2bUEvN1amIhDyB80MZ1dJY4sH46JIoe4Lw5KnGftyQyM4Kmgxo27stC8omLFsS5zTEsNAZGiZp3nVerm1wcjxJ8th65sMuhJqtOJP3PH0Fm1/y0dACYI/FawxMRVBRWmOnHAlZqo6NEo5SUCxm9VccVNDwkqpUn+WHrNP7/KZIFnh/pFL3Tqm0q3j0XYXrQFVc5XKhzRREqYCG3w+XUexochGmauWkBLRIvLCg5WW7QzvNfIDfwcVGprxP/Kj5MF7D00FVkipAMKAEc+RmYT25741iPm7Jlrp/boPyj90j1jh3lDsYrzb2COqOHAOpltgsR0JcpxjK3pUkefpgJryL0WCKljVCXBFIcnyN+zHRN90x9elk2jQzBTHtEkCXs6m6kDB5RKFS6PIeQHAPo2TSNWpplMfuu+JfpiR1+mUjfHiYc35ZKUHzzJ8EX2M+UP97q+kFaZ0zy1H3M6Og6EgQHfBHizbgbT/ESK7V9YgTSF2xx4rb2KdrXfkLJDG2hmf2mMAf9UX6RU2K8jsOtuCR3ZYWfCwgMF23yy44pQtAeTRrYIHP9S3fVA+Mvb7nnFYqqojZlaHkl7lOnXNXjfUzqf8r2It+UYAwLKOJy/tuGxqzcTMct6fGzXCB0NlFlNTKf9EbQEknpdtOWbqGvhtMWOgcg9Dk5tQS2Yi27pVnZpL/PuE2PeJXBlJWbtPAYWnwgBG+L9fMd==")!!.secret
        } catch (t: Exception) {
            val msg: String? = t.localizedMessage
        }
        // The client key is only used when stored secrets were found
        val clientKey = if (apiProps?.secretId?.isNotBlank() == true) {
            "6q+gdjLhANk2bUEvN1amIhDyB80MZ1dJY4sH46JIoe4Lw5KnGftyQyM4Kmgxo27stC8omLFsS5zTEsNAZGiZp3nVerm1wcjxJ8th65sMuhJqtOJP3PH0Fm1/y0dACYI/FawxMRVBRWmOnHAlZqo6NEo5SUCxm9VccVNDwkqpUn+WHrNP7/KZIFnh/pFL3Tqm0q3j0XYXrQFVc5XKhzRREqYCG3w+XUexochGmauWkBLRIvLCg5WW7QzvNfIDfwcVGprxP/Kj5MF7D00FVkipAMKAEc+RmYT25741iPm7Jlrp/boPyj90j1jh3lDsYrzb2COqOHAOpltgsR0JcpxjK3pUkefpgJryL0WCKljVCXBFIcnyN+zHRN90x9elk2jQzBTHtEkCXs6m6kDB5RKFS6PIeQHAPo2TSNWpplMfuu+JfpiR1+mUjfHiYc35ZKUHzzJ8EX2M+UP97q+kFaZ0zy1H3M6Og6EgQHfBHizbgbT/ESK7V9YgTSF2xx4rb2KdrXfkLJDG2hmf2mMAf9UX6RU2K8jsOtuCR3ZYWfCwgMF23yy44pQtAeTRrYIHP9S3fVA+Mvb7nnFYqqojZlaHkl7lOnXNXjfUzqf8r2It+UYAwLKOJy/tuGxqzcTMct6fGzXCB0NlFlNTKf9EbQEknpdtOWbqGvhtMWOgcg9Dk5tQS2Yi27pVnZpL/PuE2PeJXBlJWbtPAYWnwgBG+L9fMd=="
        } else {
            null
        }
        // Both keys depend on the same test. With a non-blank secretId, clientKey is the constant
        // and apiKey comes from the stored secret. Otherwise clientKey is null and apiKey is the
        // constant. For example, a failed lookup gives clientKey null, so SdkFacade.initialise
        // below is skipped.
        val apiKey = if (apiProps?.secretId?.isNotBlank() == true) {
            apiProps?.apiKey
        } else {
            "6q+gdjLhANk2bUEvN1amIhDyB80MZ1dJY4sH46JIoe4Lw5KnGftyQyM4Kmgxo27stC8omLFsS5zTEsNAZGiZp3nVerm1wcjxJ8th65sMuhJqtOJP3PH0Fm1/y0dACYI/FawxMRVBRWmOnHAlZqo6NEo5SUCxm9VccVNDwkqpUn+WHrNP7/KZIFnh/pFL3Tqm0q3j0XYXrQFVc5XKhzRREqYCG3w+XUexochGmauWkBLRIvLCg5WW7QzvNfIDfwcVGprxP/Kj5MF7D00FVkipAMKAEc+RmYT25741iPm7Jlrp/boPyj90j1jh3lDsYrzb2COqOHAOpltgsR0JcpxjK3pUkefpgJryL0WCKljVCXBFIcnyN+zHRN90x9elk2jQzBTHtEkCXs6m6kDB5RKFS6PIeQHAPo2TSNWpplMfuu+JfpiR1+mUjfHiYc35ZKUHzzJ8EX2M+UP97q+kFaZ0zy1H3M6Og6EgQHfBHizbgbT/ESK7V9YgTSF2xx4rb2KdrXfkLJDG2hmf2mMAf9UX6RU2K8jsOtuCR3ZYWfCwgMF23yy44pQtAeTRrYIHP9S3fVA+Mvb7nnFYqqojZlaHkl7lOnXNXjfUzqf8r2It+UYAwLKOJy/tuGxqzcTMct6fGzXCB0NlFlNTKf9EbQEknpdtOWbqGvhtMWOgcg9Dk5tQS2Yi27pVnZpL/PuE2PeJXBlJWbtPAYWnwgBG+L9fMd=="
        }
        // The keys are kept on the shared AnalyticsBootstrap object, and the checks below read
        // them back from there rather than from the locals.
        AnalyticsBootstrap.clientKey = clientKey
        AnalyticsBootstrap.apiKey = apiKey
        val isInSdkProcess = AnalyticsBootstrap.isInSdkProcess(appContext)

        // A null or blank client key skips SdkFacade initialisation entirely.
        if (AnalyticsBootstrap.clientKey?.isNotBlank() == true) {
            AnalyticsBootstrap.clientKey?.let { clientKey ->
                SdkFacade.initialise(appContext, clientKey)
            }
        }
        // The init task runs only for a non-blank API key and only outside the SDK process. It
        // runs on its own thread, so initSdk returns without waiting for it.
        if (AnalyticsBootstrap.apiKey.isNullOrBlank().not() && !isInSdkProcess) {
            try {
                AnalyticsBootstrap.apiKey?.let { apiKey ->
                    val sdkInitTask = SdkInitTask(appContext, apiKey)
                    Thread(sdkInitTask)
                        .apply {
                            start()
                        }
                }
            } catch (t: TUException) {
                val ex: Exception? = t.exception
            }
        }
    }

    override fun stopCollection() {
        get()

        val appContext: Context = context.applicationContext
        // Consent is cleared only when both the SdkFacade.enabled flag and isEnabled(appContext)
        // hold, but stopDataCollection below runs in every case.
        if (SdkFacade.enabled) {
            ServiceLocator.from(appContext.applicationContext as Application)
            if (SdkFacade.isEnabled(appContext)) {
                ConsentSetter.setConsent(appContext, false)
            }
        }
        val applicationContext = context.applicationContext
        get().stopDataCollection(applicationContext)
    }

    /**
     * Consent is set to true only when the SDK is enabled (its kill switch on), as stopCollection
     * clears it only then.
     * Collection starts only outside the SDK process.
     */
    override fun startCollection() {

        get()
        val appContext: Context = context.applicationContext
        if (SdkFacade.enabled) {
            ServiceLocator.from(appContext.applicationContext as Application)
            SdkInitializer.initialising
            ServiceLocator.configRepository().isReady()
            if (SdkFacade.isEnabled(appContext)) {
                ConsentSetter.setConsent(appContext, true)
            }
        }
        get()
        if (!AnalyticsBootstrap.isInSdkProcess(context.applicationContext)) {
            get().startDataCollection(context.applicationContext)
        }
    }

    /**
     * Returns whether collection runs: the stored agreement, which ConsentAwareSdk sets on
     * startCollection and clears on stopCollection.
     */
    fun isCollecting(): Boolean {
        // A new PreferencesManager is built on each call, and the method returns false when the
        // flag has never been written.
        return PreferencesManager(context).sharedPreferences()
            .getBoolean("pref_has_user_agreed_to_collect_data", false)
    }

    override fun getAppIdentifier(): String? {
        get()
        val ctx = context.applicationContext

        // The identifier comes from SdkFacade for the application context and may be null, as the
        // return type allows.
        return SdkFacade.getResettableId(ctx)
    }

}
