package full.utils

import com.aa.bb.full.app.FullApplication
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import storage.Prefs
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reads the advertising ID on the calling thread and falls back to an empty string on null or any
 * failure, then stores the ID together with a request flag in Prefs.
 */
object GoogleIdRequester {
    suspend fun requestGoogleId() {
        val googleId = suspendCancellableCoroutine<String> { c ->
            c.resume(runCatching {
                AdvertisingIdClient.getAdvertisingIdInfo(FullApplication.mContext).id ?: ""
            }.getOrDefault(""))
        }
        Prefs.put("request_google_id", true)
        Prefs.put("google_id", googleId)

    }

}
