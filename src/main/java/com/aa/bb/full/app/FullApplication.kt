/*
 * Sets up app-wide state when the process starts. It stores the instance in a companion field,
 * initializes Core with the home activity and registers referrer lifecycle callbacks in every
 * process. Everything else runs only when this process's name equals the package name: ad and
 * Facebook SDK setup, a network callback, then a run of Prefs checks that each create or request a
 * value when its key is missing or unset. Jobs launched in GlobalScope are kept in
 * FullTbaManager.cachedConfig and ReportType.referJob so other code can reach them, and five
 * FullTbaManager caches are flushed at the end.
 */
package com.aa.bb.full.app

import analytics.EventLogger
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Process
import com.aa.bb.full.ui.home.FullHomeActivity
import com.fullFast.safevpn.app.R
import com.facebook.FacebookSdk
import com.facebook.internal.Validate
import com.github.shadowsocks.Core
import com.google.android.gms.ads.MobileAds
import engine.AdsEngine
import full.utils.GoogleIdRequester
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import refer.ConnectivityCallback
import app.refer.ReferRequestJob
import refer.RefererActivityCallbacks
import refer.ReportType
import storage.Prefs
import app.tba.FullTbaManager
import app.tba.TbaCloakJob
import java.util.Locale
import java.util.UUID

class FullApplication : Application() {


    companion object {

        /**
         * Set at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: FullApplication


    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first because the process lookup below goes through mContext.
        mContext = this

        Core.init(this, FullHomeActivity::class)

        registerActivityLifecycleCallbacks(RefererActivityCallbacks())

        val pid = Process.myPid()
        val manager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Application.onCreate runs in every process of the app, and matching this pid's process
        // name against the package name picks out the main one. A null process list or no match
        // gives false, which skips all setup below.
        val isMainProcess = manager.runningAppProcesses?.find {
            it.pid == pid
        }?.processName?.equals(mContext.packageName) ?: false

        if (isMainProcess) {
            // Ads SDK initialization
            MobileAds.initialize(this)

            // The app id is handed over before sdkInitialize runs, which reads it.
            val fbAppId = getString(R.string.facebook_app_id)
            Validate.notNullOrEmpty(fbAppId, "applicationId")
            FacebookSdk.setApplicationId(fbAppId)
            FacebookSdk.setClientToken(getString(R.string.facebook_client_token))
            FacebookSdk.sdkInitialize(this)

            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // A default request asks for NOT_VPN, so the VPN itself would never be reported.
            connectivity.requestNetwork(
                NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build(),
                ConnectivityCallback()
            )

            // A missing key and an empty stored value both lead to a new random UUID being saved,
            // so later launches reuse the same id.
            var tbaUUID = if (Prefs.contains("tba_uuid")) {
                Prefs.getPreferences().getString("tba_uuid", "")!!
            } else ""

            if (tbaUUID.isEmpty()) {
                tbaUUID = UUID.randomUUID().toString()
                Prefs.put("tba_uuid", tbaUUID)
            }

            // The flag defaults to false, so the Google id request is launched on each start until
            // true is stored under this key.
            val request = if (Prefs.contains("request_google_id")) {
                Prefs.getPreferences().getBoolean("request_google_id", false)
            } else false

            if (!request) {
                GlobalScope.launch { GoogleIdRequester.requestGoogleId() }
            }

            AdsEngine.start()

            // An empty "user" marks a first launch. Storing the locale's country code, such as
            // "US", keeps the first-launch event from firing again.
            val user = if (Prefs.contains("user")) {
                Prefs.getPreferences().getString("user", "")!!
            } else ""
            if (user.isEmpty()) {
                val country = Locale.getDefault().country
                Prefs.put("user", country)

                // Sets the "Full_user" user property to the country
                EventLogger.firebase.setUserProperty("Full_user", country)
                EventLogger.logEvent("Full_firstAPP", null)
            }
            // Works like the Google id flag: the cloak request is launched on each start until
            // "cloak_request" is stored as true.
            val cloakRequest = if (Prefs.contains("cloak_request")) {
                Prefs.getPreferences().getBoolean("cloak_request", false)
            } else false

            if (!cloakRequest) {
                FullTbaManager.cachedConfig = GlobalScope.launch { TbaCloakJob.request() }
            }

            val refer = if (Prefs.contains("refer")) Prefs.getPreferences().getBoolean("refer", false)
            else false

            if (refer) {
                // refer_check is read but its value is not used
                val referCheckbox = if (Prefs.contains("refer_check")) Prefs.getPreferences().getBoolean(
                    "refer_check", true
                ) else true
            } else {
                // Runs when "refer" is missing or false, and the Job is kept in
                // ReportType.referJob.
                ReportType.referJob = GlobalScope.launch { ReferRequestJob.request() }
            }

            val firstOpenCount = if (Prefs.contains("first_open_count"))
                Prefs.getPreferences().getInt("first_open_count", 0)
            else 0
            // Zero covers both a missing key and a stored 0.
            if (firstOpenCount == 0) {
                FullTbaManager.reportFirstOpen(
                    "",
                    ""
                )
            }

            // These flushes run on every main-process start, after the first-open check above.
            FullTbaManager.flushInstallCache()
            FullTbaManager.flushAdmobCache()
            FullTbaManager.flushFirebaseCache()
            FullTbaManager.flushSessionCache()
            FullTbaManager.flushSessionStartCache()

        }
    }

}
