package analytics

import android.os.Bundle
import app.tba.FullTbaManager
import com.aa.bb.full.app.FullApplication
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs each event to Firebase Analytics and mirrors it to the report server.
 */
object EventLogger {

    /**
     * Built on first use, so FullApplication.mContext must be set before the first event is
     * logged.
     */
    val firebase: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(FullApplication.mContext) }

    fun logEvent(name: String, bundle: Bundle?) {
        firebase.logEvent(name, bundle)
        FullTbaManager.reportFirebase(name = name, bundle = bundle)
    }
}
