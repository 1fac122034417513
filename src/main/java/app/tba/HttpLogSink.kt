package app.tba

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/** Sends OkHttp's request and response log to Logcat. */
class HttpLogSink : HttpLoggingInterceptor.Logger {
    /**
     * Every line OkHttp logs goes to Logcat under the FullTba tag.
     */
    override fun log(message: String) {
        Log.d("FullTba", message)
    }
}
