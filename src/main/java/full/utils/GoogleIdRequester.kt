package full.utils

import app.ads.AdvertisingIdProvider
import com.aa.bb.full.app.FullApplication
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object GoogleIdRequester {
    suspend fun requestGoogleId() {
        // The continuation is resumed inside the block, so fetch runs on the caller's thread.
        val googleId = suspendCancellableCoroutine<String> { c ->
            c.resume(runCatching {
                // A failed fetch or a null id both become "", and both reports below are still
                // sent.
                AdvertisingIdProvider.fetch(FullApplication.holder.context).advertisingId ?: ""
            }.getOrDefault(""))
        }
        AnalyticsTracker.instance.report("request_google_id", true)
        AnalyticsTracker.instance.report("google_id", googleId)

    }

}
