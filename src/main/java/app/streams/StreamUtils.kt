package app.streams

import org.json.JSONException
import org.json.JSONObject

/** Reads the live video service's answer, {"url": "<stream URL>"}. */
class StreamUtils {
    fun streamUrl(response: String): String? = try {
        JSONObject(response).optString("url").ifEmpty { null }
    } catch (e: JSONException) {
        null
    }
}
