/*
 * Runs the app under LoopbackRunner with its real application and checks the reports it posts to
 * the loopback servers. It covers what a cold start sends and how the install referrer and cloak
 * answers decide whether the home screen shows the connect ad. It also covers the closing of
 * report responses, the flushing of cached batches, and the retrying and caching of failed
 * reports. named selects JSON reports by their riyadh field, cached reads an event kind's stored
 * batches as a key-to-data map, and waitFor polls because the checked results arrive
 * asynchronously. Prefs holds the flags and ids the app writes, which the assertions read back.
 */
package app.tba

import analytics.EventLogger
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import app.refer.ReferRequestJob
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.FullAdPosition
import com.aa.bb.full.bean.TbaAd
import com.aa.bb.full.ui.home.FullHomeActivity
import com.aa.bb.full.ui.result.FullResultActivity
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import refer.ReportType
import servers.LoopbackServers
import storage.Prefs
import support.LoopbackRunner
import support.Screens
import java.io.IOException

@RunWith(LoopbackRunner::class)
@Config(application = FullApplication::class)
class ReportsTest {
    private val prefs get() = Prefs.getPreferences()

    /** The single reports received with this "riyadh" name (a session has none). */
    private fun named(name: String) = LoopbackServers.reports.filter { it.body.startsWith("{") }
        .map { JSONObject(it.body) }.filter { it.optString("riyadh", "session") == name }

    /**
     * Polls every 50 ms for up to the given seconds, then asserts done once more so that a timeout
     * fails the test.
     */
    private fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        repeat(seconds * 20) { if (done()) return else Thread.sleep(50) }
        assertTrue(done())
    }

    /**
     * recentBatches is a pair of data and key lists; zipping keys with data gives one map entry
     * per cached report.
     */
    private fun cached(kind: TbaEvent) = kind.recentBatches.let { (data, keys) -> keys.zip(data).toMap() }

    /**
     * A Bundle in the shape the referrer service returns: the referrer string, an install version
     * and two timestamps in seconds.
     */
    private fun referrerDetails(referrer: String) = Bundle().apply {
        putString("install_referrer", referrer)
        putString("install_version", "1.0.5")
        putLong("referrer_click_timestamp_seconds", 11)
        putLong("install_begin_timestamp_seconds", 12)
    }

    /** A cold start to the home screen, then the referrer and cloak verdicts behind the connect ad. */
    @Test
    fun startReportsIdsCloakReferrerAndAdRule() {
        val screens = Screens()
        // Launches the app and lets the loading screen run until its ad is up, then closes that ad
        // to reach the home screen.
        screens.launch()
        screens.settle(16.0)
        screens.tap(screens.find("Close")!!)
        val home = screens.top as FullHomeActivity
        // Waits for both swine reports, a Full_1 report and the advertising id request flag.
        waitFor { named("swine").size == 2 && named("Full_1").isNotEmpty() && prefs.contains("request_google_id") }
        for (name in listOf("session", "Full_firstAPP", "Full_cood")) assertEquals(name, 1, named(name).size)
        assertTrue(named("first_open").isNotEmpty())
        assertEquals(2, named("session_start").size) // loading and home screens
        // The two swine reports name the loading interstitial and the home native slot through
        // their yeshiva and virginal fields.
        assertEquals(listOf("inter loading", "native vhomeNative"),
            named("swine").map { it.getString("yeshiva") + " " + it.getString("virginal") })
        // Play services are absent here, so the advertising id is stored empty
        assertTrue(prefs.getBoolean("request_google_id", false))
        assertEquals("", prefs.getString("google_id", null))
        val uuid = prefs.getString("tba_uuid", null)!!
        // Waiting for the config job ensures the cloak request has finished before its path and
        // flags are checked.
        runBlocking { FullTbaManager.cachedConfig!!.join() }
        // The cloak request carries tba_uuid as its laden parameter.
        assertTrue(LoopbackServers.cloakRequests.single().path.contains("laden=$uuid"))
        assertTrue(prefs.getBoolean("cloak_request", false) && prefs.getBoolean("cloak_user", false))

        // A campaign install from the Play Store's referrer service: reported, not organic
        runBlocking { ReportType.referJob!!.join() }
        assertFalse(prefs.contains("refer")) // no Play Store yet
        var referrer = "utm_source=ads&utm_medium=cpc"
        val app = RuntimeEnvironment.getApplication()
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // Registers the store package, its referrer service and intent filter, then binds that
        // intent to a stub whose c answers with the current referrer. Reassigning referrer later
        // therefore changes what the next request gets.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
        shadowOf(app.packageManager).addServiceIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store,
            object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle) = referrerDetails(referrer)
            })
        ReferRequestJob.request()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { named("myers").isNotEmpty() }
        val install = named("myers").single()
        // The myers report carries the referrer, the install version, both timestamps, and a ds
        // time that must equal refer_log_time.
        assertEquals(listOf(referrer, "1.0.5", 11L, 12L, prefs.getLong("refer_log_time", 0)), listOf(install.get("mossy"),
            install.get("modulate"), install.getLong("previous"), install.getLong("ethernet"), install.getLong("ds")))
        // A campaign referrer sets refer and clears refer_check.
        assertTrue(prefs.getBoolean("refer", false))
        assertFalse(prefs.getBoolean("refer_check", true))

        // The home screen's ad rule: a campaign install sees the connect ad only as an ordinary user
        LoopbackServers.cloakBlocked.add(uuid)
        runBlocking { TbaCloakJob.request() }
        assertFalse(prefs.getBoolean("cloak_user", true))
        FullHomeActivity.checkReferAndAd(home)
        screens.settle()
        assertTrue(screens.top is FullResultActivity)
        assertEquals(1, FullAdPosition.vconnect.adCache.size)
        screens.back()
        // Once unblocked, cloak_user is set again, so checkReferAndAd shows the ad over the home
        // screen; it is later reported as a swine whose virginal is vconnect.
        LoopbackServers.cloakBlocked.clear()
        runBlocking { TbaCloakJob.request() }
        assertTrue(prefs.getBoolean("cloak_user", false))
        FullHomeActivity.checkReferAndAd(home)
        screens.settle()
        assertTrue(screens.top is FullHomeActivity && screens.find("Close") != null)
        waitFor { named("swine").any { it.getString("virginal") == "vconnect" } }

        // An organic referrer sets refer_check.
        referrer = "utm_source=google-play&utm_medium=organic"
        ReferRequestJob.request()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("refer_check", false))
    }

    @Test
    fun reportResponseIsClosedOnceItsCallbackReturns() {
        var answer: Response? = null
        FullTbaManager.postReport("SESSION", "{}", object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) { answer = response }
        })
        // Reading the body after onResponse has returned must throw IllegalStateException, which
        // shows the response was closed once the callback finished.
        waitFor { runCatching { answer!!.body!!.source().exhausted() }.exceptionOrNull() is IllegalStateException }
    }

    @Test
    fun flushSendsEachCacheAsOneArrayAndKeepsItUnlessAnswered200() {
        val kinds = listOf(TbaEvent.INSTALL, TbaEvent.ADMOB, TbaEvent.FIREBASE, TbaEvent.SESSION, TbaEvent.SESSION_START)
        // Each kind gets two cached entries, keyed 1#NAME and 2#NAME.
        kinds.forEach { it.addEntries(listOf("{\"n\":1}", "{\"n\":2}"), listOf("1#${it.name}", "2#${it.name}")) }
        val flushes = listOf(FullTbaManager::flushInstallCache, FullTbaManager::flushAdmobCache,
            FullTbaManager::flushFirebaseCache, FullTbaManager::flushSessionCache, FullTbaManager::flushSessionStartCache)
        // With status 500, every flush posts its batch as one JSON array but keeps both entries;
        // with 200, the second round empties every cache.
        LoopbackServers.reportStatus = 500
        flushes.forEach { it() }
        val sent = { LoopbackServers.reports.count { it.body == "[{\"n\":1},{\"n\":2}]" } }
        waitFor { sent() == 5 && kinds.all { cached(it).keys == setOf("1#${it.name}", "2#${it.name}") } }
        LoopbackServers.reportStatus = 200
        flushes.forEach { it() }
        waitFor { sent() == 10 }
        // The pause gives the removals that follow the 200 answers time to finish before the
        // caches are checked.
        Thread.sleep(300)
        assertTrue(kinds.all { cached(it).isEmpty() })
    }

    /** The real-time part: failed reports retried after 10 s then cached, first_open again after 10 s and not past five. */
    @Test
    fun failedReportsRetryThenCacheAndFirstOpenStopsAtFive() {
        waitFor { prefs.contains("first_open_count") } // the start's first_open answered
        // A count of 4 leaves room for exactly one more first_open before the count reaches five.
        FullTbaManager.firstOpenCount = 4
        val start = System.currentTimeMillis()
        val live = FullTbaManager.reportUrl
        val dead = "http://127.0.0.1:1/report"
        // Sleeps until the given second after start, so the steps below follow a fixed timeline
        // whatever each step costs.
        fun at(second: Double) = Thread.sleep(maxOf(0, start + (second * 1000).toLong() - System.currentTimeMillis()))

        val firstOpens = named("first_open").size
        at(2.5)
        // Port 1 on loopback makes the first attempt of all five reports fail; restoring the live
        // URL lets their retries succeed.
        FullTbaManager.reportUrl = dead
        FullTbaManager.reportSession()
        FullTbaManager.reportSessionStart()
        EventLogger.logEvent("retried", Bundle().apply { putString("k", "v") })
        FullTbaManager.reportAdmob(TbaAd(5, "USD", "1", ""))
        FullTbaManager.reportInstall(ReferrerDetails(referrerDetails("")))
        FullTbaManager.reportUrl = live
        val kinds = listOf(TbaEvent.SESSION, TbaEvent.SESSION_START, TbaEvent.FIREBASE, TbaEvent.ADMOB, TbaEvent.INSTALL)
        at(11.8)
        val again = named("first_open").size
        assertTrue(again > firstOpens) // once more 10 s after the first
        // By 11.8 s the first_open retry has gone out and no kind has anything cached.
        assertTrue(kinds.all { cached(it).isEmpty() })
        // The URL goes dead again before the retries fire 10 s after 2.5 s, so each retry fails
        // too and every kind caches its report once.
        FullTbaManager.reportUrl = dead
        at(12.5)
        waitFor(3) { kinds.all { cached(it).size == 1 } }
        FullTbaManager.reportUrl = live
        for (kind in kinds) { // cached under the key of the first attempt
            val (key, data) = cached(kind).entries.single()
            // The key is the report's ds time, a #, and the kind's name in lowercase.
            assertEquals("${JSONObject(data).getLong("ds")}#${kind.name.lowercase()}", key)
        }
        // The logged event appears under its name, and its parameter k is stored as k&waddle.
        assertEquals("v", JSONObject(cached(TbaEvent.FIREBASE).values.single()).getJSONObject("retried").getString("k&waddle"))
        assertTrue(prefs.getInt("first_open_count", 0) >= 5)
        // By 21 s another first_open would be due, but the count has reached five, so the number
        // of reports stays the same.
        at(21.0)
        assertEquals(again, named("first_open").size)
    }
}
