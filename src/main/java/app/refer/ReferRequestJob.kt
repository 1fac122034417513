/*
 * Connects to the Play install referrer service on each call. On an OK setup it reads the referrer
 * details, stores the two flags and passes the details to FullTbaManager.reportInstall. Any other
 * response stores and reports nothing.
 */
package app.refer

import app.tba.FullTbaManager
import com.aa.bb.full.app.FullApplication
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import storage.Prefs

/**
 * Reads the install referrer, reports the install and stores refer (read) and refer_check (an
 * organic install: the referrer is empty or says organic).
 */
object ReferRequestJob {
    fun request() {
        val client = InstallReferrerClient.newBuilder(FullApplication.mContext).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // A failure to read the details counts as no details, so neither flag is
                    // written and no install is reported.
                    val details = try {
                        client.installReferrer
                    } catch (e: Exception) {
                        null
                    }
                    if (details != null) {
                        val referrer = details.installReferrer ?: ""
                        // An empty referrer, or one containing organic, stores true; any other
                        // stores false.
                        Prefs.put("refer_check", referrer.isEmpty() || referrer.contains("organic"))
                        Prefs.put("refer", true)
                        FullTbaManager.reportInstall(details)
                    }
                }
                // Ends the connection after every setup response, OK or not, once any details are
                // handled.
                client.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
