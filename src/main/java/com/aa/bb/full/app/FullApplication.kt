package com.aa.bb.full.app

import ads.AdsManager
import analytics.FullAnalytics
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Process
import android.os.RemoteException
import com.aa.bb.full.ui.home.FullHomeActivity
import com.fullFast.safevpn.app.R
import engine.AdsEngine
import g5.r2_2
import g5.r_2
import g5.s2_2
import g5.t2_2
import g5.u2_2
import h6.bu
import h6.fk
import h6.g30
import h6.pl
import h6.y20
import i3.d_2
import m6.a2_2
import qb.z0_2
import refer.ConnectivityCallback
import app.refer.ReferRequestJob
import refer.RefererActivityCallbacks
import refer.ReportType
import storage.GoogleIdJob
import storage.Prefs
import app.tba.FullTbaManager
import app.tba.TbaCloakJob
import x2.y_2
import y2.q
import java.util.Locale
import java.util.UUID

/**
 * Application entry point; all setup below runs once per process, and only the main process does
 * the SDK, analytics and referrer work.
 */
class FullApplication : Application() {


    companion object {

        /**
         * Set at the start of onCreate, so reading it before the application is created throws.
         */
        lateinit var mContext: FullApplication


    }

    override fun onCreate() {
        super.onCreate()

        mContext = this

        AdsManager.init(this, FullHomeActivity::class)

        registerActivityLifecycleCallbacks(RefererActivityCallbacks())

        val pid = Process.myPid()
        val manager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Missing process list or no matching pid counts as not the main process, so secondary
        // processes skip the whole block.
        val isMainProcess = manager.runningAppProcesses?.find {
            it.pid == pid
        }?.processName?.equals(mContext.packageName) ?: false

        if (isMainProcess) {
            // Ads SDK initialization: only the first caller starts it
            val settingManager = u2_2.a()
            // The check and the set of c happen under one lock, so two callers can never both go
            // on to initialize.
            val shouldInitialize = synchronized(settingManager.a) {
                if (settingManager.c || settingManager.d) {
                    false
                } else {
                    settingManager.c = true
                    true
                }
            }
            if (shouldInitialize) {
                synchronized(settingManager.e) {
                    try {
                        settingManager.d(this)
                        settingManager.f.q1(t2_2(settingManager))
                        settingManager.f.C0(bu())
                    } catch (e: RemoteException) {
                        g30.g(5)
                    }
                    fk.c(this)
                    // Background start requires both flags to be true; otherwise it falls through
                    // to the calling thread.
                    if (pl.a.e() as Boolean && r_2.d.c.a(fk.F8) as Boolean) {
                        g30.b("Initializing on bg thread")
                        y20.a.execute(r2_2(settingManager, this))
                    } else if (pl.b.e() as Boolean && r_2.d.c.a(fk.F8) as Boolean) {
                        y20.b.execute(s2_2(settingManager, this))
                    } else {
                        g30.b("Initializing on calling thread")
                        settingManager.c(this)
                    }
                }
            }

            // The app id is handed over before y_2.m(this) runs, which reads these fields.
            val fbAppId = getString(R.string.facebook_app_id)
            d_2.j(fbAppId, "applicationId")
            y_2.d = fbAppId
            y_2.f = getString(R.string.facebook_client_token)
            y_2.m(this)

            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivity.requestNetwork(
                NetworkRequest.Builder().build(),
                ConnectivityCallback()
            )

            // An empty stored value is treated like a missing one and replaced with a fresh random
            // UUID.
            var tbaUUID = if (Prefs.contains("tba_uuid")) {
                Prefs.getPreferences().getString("tba_uuid", "")!!
            } else ""

            if (tbaUUID.isEmpty()) {
                tbaUUID = UUID.randomUUID().toString()
                Prefs.put("tba_uuid", tbaUUID)
            }

            val request = if (Prefs.contains("request_google_id")) {
                Prefs.getPreferences().getBoolean("request_google_id", false)
            } else false

            // Flag stays false until stored otherwise, so the job is queued again on every launch
            // until then.
            if (!request) {
                q.d(z0_2.u, null, GoogleIdJob(null), 3)
            }

            AdsEngine.start()

            val sa = FullAnalytics

            val user = if (Prefs.contains("user")) {
                Prefs.getPreferences().getString("user", "")!!
            } else ""
            // Only on the first launch without a stored user: store the country and log the
            // first-open event once.
            if (user.isEmpty()) {
                val country = Locale.getDefault().country
                Prefs.put("user", country)

                // Sets the "Full_user" user property to the country
                val measurement = sa.firebase.a
                measurement.b(a2_2(measurement, null, "Full_user", country, false))
                sa.logEvent("Full_firstAPP", null)
            }
            val cloakRequest = if (Prefs.contains("cloak_request")) {
                Prefs.getPreferences().getBoolean("cloak_request", false)
            } else false

            if (!cloakRequest) {
                // The returned job is kept so the config can be awaited elsewhere.
                FullTbaManager.cachedConfig = q.d(z0_2.u, null, TbaCloakJob(null), 3)
            }

            val refer = if (Prefs.contains("refer")) Prefs.getPreferences().getBoolean("refer", false)
            else false

            if (refer) {
                // refer_check is read but its value is not used
                val referCheckbox = if (Prefs.contains("refer_check")) Prefs.getPreferences().getBoolean(
                    "refer_check", true
                ) else true
            } else {
                // Only queued while "refer" is false; once it is stored as true, no referrer
                // request is made.
                ReportType.referJob = q.d(z0_2.u, null, ReferRequestJob(null), 3)
            }

            val firstOpenCount = if (Prefs.contains("first_open_count"))
                Prefs.getPreferences().getInt("first_open_count", 0)
            else 0
            // A missing count reads as 0, so first open is reported on every launch until the
            // count is stored.
            if (firstOpenCount == 0) {
                FullTbaManager.reportFirstOpen(
                    "",
                    ""
                )
            }

            // Cached reports are flushed on each main-process start.
            FullTbaManager.flushInstallCache()
            FullTbaManager.flushAdmobCache()
            FullTbaManager.flushFirebaseCache()
            FullTbaManager.flushSessionCache()
            FullTbaManager.flushSessionStartCache()

        }
    }

}
