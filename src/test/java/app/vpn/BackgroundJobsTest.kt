/*
 * Tests three app-level jobs under Robolectric, with LoopbackRunner pointing the app at local
 * servers. The first is the IP-country check, which either just stores client_ip or shuts the app
 * down. The second is the background-stop job, started when the last screen stops and cancelled on
 * return. The third is the delayed VPN stop, run under coroutine virtual time. waitFor and
 * Screens.until poll with a bounded number of tries and idle the main looper between checks, so
 * work posted from background threads gets to run before the next check.
 */
package app.vpn

import android.app.Application
import android.os.Looper
import app.refer.ActivityStack
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.ui.loading.FullLoadingActivity
import com.aa.bb.full.ui.setting.FullSettingActivity
import com.github.shadowsocks.Core
import kotlinx.coroutines.Job
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import refer.ReferState
import refer.RefererActivityCallbacks
import servers.LoopbackServers
import storage.Prefs
import support.LoopbackRunner
import support.Screens
import java.security.Permission
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(LoopbackRunner::class)
@Config(application = FullApplication::class)
class BackgroundJobsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val main get() = shadowOf(Looper.getMainLooper())

    /**
     * Polls up to 800 times with a 10 ms sleep each, so it gives up after roughly 8 s of real time
     * plus idling.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(800) { if (done()) return; main.idle(); Thread.sleep(10) }
        fail("timed out")
    }

    /**
     * Up to 100 rounds of settle(0.5), each moving the clock by 5 × 100 ms, so it waits at most 50
     * s of virtual time.
     */
    private fun Screens.until(done: () -> Boolean) {
        repeat(100) { if (done()) return; settle(0.5) }
        fail("timed out on ${top.javaClass.simpleName}")
    }

    /**
     * The start's lookup (country "US", CN locale) only stores client_ip; "cn", or no country with
     * a CN locale, toasts, finishes every screen, stops the VPN and ends the process.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    fun ipCheck() {
        // A thread-safe list, because checkExit runs on whichever thread calls exit, not
        // necessarily the test thread.
        val exits = CopyOnWriteArrayList<Int>()
        // Turns System.exit into a recorded status plus an exception, so the JVM keeps running;
        // every other permission check is allowed through.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit $status")
            }
        })
        // The finally block removes the manager even when an assertion fails, so later tests can
        // exit normally.
        try {
            val screens = List(2) { Robolectric.buildActivity(FullSettingActivity::class.java).setup().get() }
            waitFor { Prefs.contains("client_ip") }
            assertEquals("127.0.0.1", Prefs.getPreferences().getString("client_ip", null))
            // Each pass clears client_ip first, so the wait that follows only passes on a fresh
            // store from the lookup this pass started.
            for (country in listOf("CN", null)) {
                Prefs.getPreferences().edit().remove("client_ip").commit()
                if (country == null) LoopbackServers.countries.clear() else LoopbackServers.countries["127.0.0.1"] = country
                VpnController.instance.fetchIpInfo()
                waitFor { Prefs.contains("client_ip") }
            }
            // Two exits are expected, one from the "CN" pass and one from the null pass.
            waitFor { exits.size == 2 }
            // The sleep and idle let the main-thread work queued beside the exit attempts (toasts,
            // finishing) run before the asserts.
            Thread.sleep(300)
            main.idle()
            assertEquals(listOf(0, 0), exits)
            assertEquals(2, ShadowToast.shownToastCount())
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The laws and policies of Chinese Mainland"))
            assertTrue(screens.all { it.isFinishing })
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.github.shadowsocks.CLOSE" })
        } finally {
            System.setSecurityManager(null)
        }
    }

    /**
     * Leaving the app starts the background stop and coming back cancels it; after home was opened
     * the return is a hot start: the loading screen shows its ad and finishes back to home.
     */
    @Test
    fun background() {
        val screens = Screens()
        screens.launch()
        // Waits until the loading screen's ad offers Close.
        screens.until { screens.find("Close") != null }
        screens.tap(screens.find("Close")!!)
        // settle only pops finished screens from the top, and the loading screen sits under home,
        // so it is taken off by hand here.
        screens.stack.removeAt(0).destroy() // the finished loading screen
        val home = screens.stack.single()
        assertEquals(listOf(home.get()), ActivityStack.state.activities)
        // Reads the app's registered lifecycle callbacks by reflection; single() fails unless
        // exactly one RefererActivityCallbacks is registered.
        val callbacks = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks")
            .filterIsInstance<RefererActivityCallbacks>().single()
        // Stopping the only started screen is what marks the app as in the background.
        home.pause().stop()
        assertTrue(ReferState.isInBackground)
        // The private stopJob field is read after the stop, when it holds the job that leaving
        // started.
        val stop = ReflectionHelpers.getField<Job>(callbacks, "stopJob")
        assertTrue(stop.isActive)
        home.restart().resume()
        assertTrue(stop.isCancelled)
        assertFalse(ReferState.isInBackground)
        assertTrue(ReferState.isHotStart)
        screens.until { screens.top is FullLoadingActivity && screens.find("Close") != null }
        screens.tap(screens.find("Close")!!)
        // assertSame checks that the hot start returns to the same home instance rather than a new
        // one.
        assertSame(home.get(), screens.top)
        assertEquals(listOf(home.get()), ActivityStack.state.activities)
    }

    /** Ten minutes (of virtual time) after leaving: starting, the CLOSE broadcast, the Stopped state. */
    @Test
    fun backgroundStop() = runTest {
        val states = ArrayList<Int>()
        VpnController.onStatusChange = { states += it }
        VpnController.currentVpn = VpnController.instance.fastVpn
        VpnController.connection.connect(app, VpnController.instance)
        // Binding and starting the service comes before the stopper, so the stop acts on a running
        // VPN.
        Core.startService()
        main.idle()
        BackgroundVpnStopper.stopAfterDelay()
        assertEquals(600_000L, currentTime)
        main.idle()
        assertTrue(VpnController.starting)
        // Every status passed to onStatusChange is recorded, in order.
        assertEquals(listOf(100, 101), states)
        assertFalse(VpnController.connected)
    }
}
