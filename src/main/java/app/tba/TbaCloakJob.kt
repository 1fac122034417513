package app.tba

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import storage.Prefs

/**
 * Asks the cloak server whether this device is an ordinary user and stores its verdict as
 * cloak_user; cloak_request is set once it has answered, so the question is asked until then.
 */
object TbaCloakJob {
    var cloakUrl = "https://derelict.report.example/aisle/cloak"

    suspend fun request() = withContext(Dispatchers.IO) {
        val url = cloakUrl.toHttpUrl().newBuilder()
        FullTbaManager.buildBaseParams(System.currentTimeMillis()).entrySet().forEach { (key, value) ->
            url.addQueryParameter(key, if (value.isJsonNull) "" else value.asString)
        }
        try {
            OkHttpClient().newCall(Request.Builder().url(url.build()).build()).execute().use { response ->
                if (response.code == 200) {
                    // Only a body of "true", in any case, gives true. Other text gives false, and
                    // a missing body gives true.
                    Prefs.put("cloak_user", response.body?.string()?.trim()?.toBoolean() ?: true)
                    Prefs.put("cloak_request", true)
                }
            }
        } catch (e: Exception) {
        }
    }
}
