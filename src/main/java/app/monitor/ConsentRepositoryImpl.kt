package app.monitor

import keyvalue.KeyValueStore

/** The user's consent to data collection, as the SDK process keeps it; unknown until it is set. */
class ConsentRepositoryImpl(private val keyValueStore: KeyValueStore) {
    fun setConsentGiven(consentGiven: Boolean) = keyValueStore.putBoolean("consent_given", consentGiven)

    fun isConsentGiven(): Boolean = keyValueStore.getBoolean("consent_given", false)

    /** The stored consent, or null before any was given or refused. */
    fun getStatus(): Boolean? = keyValueStore.getString("consent_given", null)?.let { isConsentGiven() }
}
