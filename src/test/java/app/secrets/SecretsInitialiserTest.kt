/*
 * Robolectric tests for the secrets initialiser, which turns a client key string into an API
 * secret plus an encrypted form to keep. Two input shapes are exercised. One is an
 * ampersand-joined string whose first part is a Base64 key and whose other parts are Base64 fields
 * encrypted under a chosen key. The other is a single Base64 blob of encrypted JSON, read with the
 * locator's Cryptor. The helper builds the first shape with AesCryptor and Base64Coder, so each
 * test controls which key encrypts the fields.
 */
package app.secrets

import crypto.Cryptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import secretscrypto.AesCryptor
import secretscrypto.Base64Coder
import testsupport.freshLocator

@RunWith(RobolectricTestRunner::class)
class SecretsInitialiserTest {
    private val aes = AesCryptor()
    private val b64 = Base64Coder()
    /**
     * Bytes 0 to 31. Every string the helper builds leads with this key whatever k is, so passing
     * another k gives fields that do not match their leading key.
     */
    private val key = ByteArray(32) { it.toByte() }

    /** id, secret, hmac, code, api, data, sentry: the eight-part order, under [k]. */
    private fun eightParts(k: ByteArray, vararg f: String) =
        (listOf(b64.encode(key)) + f.map { b64.encode(aes.encrypt(k, it.toByteArray())) }).joinToString("&")

    @Test
    fun eightPartKeyDecodesAndRotatesUnderANewKey() {
        val secrets = freshLocator().secretsInitialiser()
        // The key part plus seven fields, in the order the helper's comment gives, makes eight
        // parts joined by '&'.
        val input = eightParts(key, "id1", "s1", "h1", "c1", "https://api.local", "https://data.local", "https://sentry.local")
        val first = secrets.initialiseSecrets(input)
        assertEquals("https://api.local", first.apiSecret!!.apiEndpoint)
        assertEquals("https://sentry.local", first.apiSecret!!.dsn)
        // The kept form is re-encrypted rather than the input echoed back, yet reading it again
        // must give an equal secret.
        assertNotEquals(input, first.encryptedApiSecrets)
        // the rotated key reads back to the same secret
        assertEquals(first.apiSecret, secrets.initialiseSecrets(first.encryptedApiSecrets!!).apiSecret)
        // a part under another key gives no secret
        assertNull(secrets.initialiseSecrets(eightParts(ByteArray(32), "a", "b", "c", "d", "e", "f", "g")).apiSecret)
    }

    @Test
    fun jsonKeyDecodesWithTheLocatorsCryptorAndBadTextIsReported() {
        val locator = freshLocator()
        // The blob below is encrypted with the same key the Cryptor holds, so it can be decrypted.
        locator._cryptor = Cryptor(key)
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":"u"},
            "endpoints":{"api":"https://a","data":"https://d"}}"""
        val blob = b64.encode(aes.encrypt(key, json.toByteArray()))
        val result = locator.secretsInitialiser().initialiseSecrets(blob)
        assertEquals("i", result.apiSecret!!.secretId)
        assertEquals("https://d", result.apiSecret!!.dataEndpoint)
        // Unlike the eight-part form, a JSON blob is kept exactly as given.
        assertEquals(blob, result.encryptedApiSecrets)
        // Text that is not a key gives a null secret rather than an exception.
        assertNull(locator.secretsInitialiser().initialiseSecrets("not a key").apiSecret)
        // A blob encrypted under a key other than the Cryptor's is not found in the store.
        assertNull(locator.secretsStore().find(b64.encode(aes.encrypt(ByteArray(32), json.toByteArray()))))
    }
}
