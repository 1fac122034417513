package ad.full.loader

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdConfig
import com.aa.bb.full.bean.FullAdPosition
import com.aa.bb.full.ui.setting.FullSettingActivity
import com.fullFast.safevpn.app.R
import kotlinx.coroutines.Job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import storage.Prefs
import support.LoopbackRunner
import support.Screens

@RunWith(LoopbackRunner::class)
@Config(application = FullApplication::class)
class AdRulesTest {
    /**
     * Read on each use so every call drives the current main looper.
     */
    private val main get() = shadowOf(Looper.getMainLooper())
    private val screens = Screens()
    private val screen get() = screens.top as FragmentActivity
    private val loading = FullAdPosition.loading
    private val native = FullAdPosition.vhomeNative

    /**
     * Today's counters as [shows, clicks]; a missing key reads as 0.
     */
    private fun counts() = listOf("ad_show", "ad_click").map { Prefs.getPreferences().getInt(it, 0) }

    /** Sets the caps and slots as the loading screen does from its config, and opens a screen to show on. */
    private fun start(show: Int, click: Int, inter: List<FullAd>, natives: List<FullAd> = listOf()) {
        // Only the two caps and the interstitial and native slots vary per test; the other
        // arguments stay fixed.
        val config = FullAdConfig(show, click, true, ArrayList(inter), ArrayList(natives), arrayListOf(), arrayListOf())
        FullAdLimiter.config = config
        FullAdLimiter.adCache["loading"] = config.loading
        FullAdLimiter.adCache["vhomeNative"] = config.vhomeNative
        // setup() runs create, start and resume, so the screen can host an ad at once.
        screens.stack += Robolectric.buildActivity(FullSettingActivity::class.java).setup()
    }

    private fun await(job: Job?) {
        // A null or finished job returns at once; otherwise up to 500 polls of about 2 ms each,
        // with the looper idled between them, before failing.
        repeat(500) { if (job?.isActive != true) return; main.idle(); Thread.sleep(2) }
        fail("load timed out")
    }

    /** Whether showAd refuses at once (its callback runs) and requestAd starts nothing. */
    private fun refused(): Boolean {
        var skipped = false
        loading.showAd(screen, { skipped = true })
        // Both must hold: a refusal that still started a load does not count as refused.
        return skipped && loading.requestAd() == null
    }

    /** The connectivity callback's VPN flag picks vpn_ip or client_ip for the ad's loadingIp and showIp. */
    @Test
    fun networkChoosesIp() {
        start(9, 9, listOf(FullAd("a", "inter", 1)))
        val system = shadowOf(screen.getSystemService(ConnectivityManager::class.java))
        system.setNetworkCallbacksEnabled(true) // the system tells each request of the networks that satisfy it
        fun connect(id: Int, transport: Int) {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(transport)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            // A real VPN network lacks NOT_VPN; removing it is what marks this one as a VPN.
            if (transport == NetworkCapabilities.TRANSPORT_VPN) shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            system.setNetworkCapabilities(ShadowNetwork.newInstance(id), caps)
            main.idle()
        }
        Prefs.put("vpn_ip", "10.0.0.9")
        connect(1, NetworkCapabilities.TRANSPORT_VPN)
        // Loaded while the VPN is up, so loadingIp takes vpn_ip.
        await(loading.requestAd())
        connect(2, NetworkCapabilities.TRANSPORT_WIFI)
        // Shown after the switch to Wi-Fi, so showIp takes client_ip, the loopback address here.
        loading.showAd(screen)
        val unit = FullAdLimiter.adCache["loading"]!!.single()
        assertEquals(listOf("10.0.0.9", "127.0.0.1"), listOf(unit.loadingIp, unit.showIp))
    }

    /**
     * Ads load in descending priority, one request per slot at a time; shows and clicks are counted,
     * each daily cap stops the ads and a new UTC day resets the counts.
     */
    @Test
    fun capsAndDayReset() {
        start(2, 1, listOf(FullAd("low", "inter", 1), FullAd("", "inter", 3), FullAd("high", "inter", 2)))
        val job = loading.requestAd()
        // A second request while one is loading hands back the same job instead of starting
        // another.
        assertSame(job, loading.requestAd())
        await(job)
        // The slot is kept sorted highest priority first, whatever the config order.
        assertEquals(listOf(3, 2, 1), FullAdLimiter.adCache["loading"]!!.map { it.priority })
        // The priority 3 unit is tried first, yet "high" is the ad that ends up cached.
        assertEquals("high", loading.getCacheAd()!!.unit.id)
        assertNull(loading.requestAd()) // the cached ad goes first
        fun show(click: Boolean) {
            await(loading.adJob)
            loading.showAd(screen)
            main.idle()
            // Only one click is made, since the click cap is 1.
            if (click) screens.find("Ad high")!!.performClick()
            screens.find("Close")!!.performClick()
        }
        show(true)
        assertEquals(listOf(1, 1), counts())
        assertTrue(refused()) // the click cap
        Prefs.put("launcher_time", System.currentTimeMillis() - 86_400_000) // the app's clock is real time
        // Pausing and resuming makes the screen check the day again and clear the counts.
        screens.stack.last().pause().resume()
        assertEquals(listOf(0, 0), counts())
        // Two shows reach the show cap of 2.
        repeat(2) { show(false) }
        assertEquals(listOf(2, 0), counts())
        assertTrue(refused()) // the show cap
    }

    /** Cached ads expire after 50 minutes; a native slot shows at most once in 12 s, counting shows and clicks. */
    @Test
    fun expiryAndNativeCooldown() {
        start(9, 9, listOf(FullAd("i", "inter", 1)), listOf(FullAd("n", "native", 1)))
        await(loading.requestAd())
        // 3,000,000 ms is 50 minutes, the expiry age.
        loading.adCache[0] = loading.adCache[0].let { it.copy(time = it.time - 3_000_000) } // 50 minutes old
        assertNull(loading.getCacheAd())
        val slot = FrameLayout(screen)
        await(native.requestAd())
        native.showAd(screen, null, slot)
        val first = slot.getChildAt(0)
        await(native.adJob)
        // Within 12 s of the last show, the slot keeps its current view.
        native.showAd(screen, null, slot)
        assertSame(first, slot.getChildAt(0))
        // Moving the last show 12 s back ends the cooldown.
        native.lastShowTime -= 12_000
        native.showAd(screen, null, slot)
        assertNotSame(first, slot.getChildAt(0))
        slot.getChildAt(0).findViewById<View>(R.id.ad_title).performClick()
        // Two native shows and one click.
        assertEquals(listOf(2, 1), counts())
    }
}
