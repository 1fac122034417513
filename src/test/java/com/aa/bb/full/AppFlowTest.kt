/*
 * Runs whole user flows through Screens, from launch through the loading ad, home, settings,
 * connect and disconnect, result screens and hot starts, and checks the screen shown and the
 * status texts. Each test uses its own Screens. Most flows go through home(), which waits out the
 * loading ad and closes it. settle moves virtual time so ads, connects and background returns can
 * finish, and the test then checks which activity is on top. Server lists and network state are
 * changed through the remote-config defaults and Robolectric shadows before tapping.
 */
package com.aa.bb.full

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.PowerManager
import app.vpn.VpnController
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.ui.home.FullHomeActivity
import com.aa.bb.full.ui.loading.FullLoadingActivity
import com.aa.bb.full.ui.result.FullResultActivity
import com.aa.bb.full.ui.setting.FullSettingActivity
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import databinding.ActivityFullHomeBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import storage.Prefs
import support.LoopbackRunner
import support.Screens
import ui.base.BaseActivity
import java.util.Base64

@RunWith(LoopbackRunner::class)
@Config(application = FullApplication::class)
class AppFlowTest {
    private val screens = Screens()

    /**
     * Sixteen virtual seconds let the loading screen reach its ad before Close is tapped. The
     * asserts check that the loading screen is on top before Close is tapped, and that closing
     * leads to home.
     */
    private fun home(): Screens {
        screens.launch()
        screens.settle(16.0)
        assertTrue(screens.top is FullLoadingActivity)
        screens.tap(screens.find("Close")!!)
        assertTrue(screens.top is FullHomeActivity)
        return screens
    }

    /**
     * The cast throws unless the top screen is a BaseActivity whose binding is the home binding.
     */
    private val homeBinding get() = (screens.top as BaseActivity<*>).binding as ActivityFullHomeBinding

    @Test
    fun loadingAdThenHomeWithNativeAdSettingsAndHotStart() {
        // Two more seconds after reaching home give the native ad time to load into adLayout.
        home().settle(2.0)
        assertTrue(homeBinding.adLayout.getChildAt(0) is NativeAdView)
        screens.tap(screens.find("Settings")!!)
        assertTrue(screens.top is FullSettingActivity)
        screens.back()
        assertTrue(screens.top is FullHomeActivity)
        // Leaving the app and coming back shows the loading ad, which only finishes.
        screens.stack.last().pause().stop()
        screens.stack.last().restart().resume()
        screens.settle(16.0)
        assertTrue(screens.top is FullLoadingActivity)
        screens.tap(screens.find("Close")!!)
        assertTrue(screens.top is FullHomeActivity)
        // Two screens remain, home and the one under it, so the loading screen from the hot start
        // finished instead of stacking.
        assertEquals(2, screens.stack.size)
        // Left again while that loading screen shows, it still only finishes on return.
        screens.stack.last().pause().stop()
        screens.stack.last().restart().resume()
        screens.settle(1.0)
        screens.stack.last().pause().stop()
        screens.settle(16.0)
        screens.stack.last().restart().resume()
        screens.settle(1.0)
        assertTrue(screens.top is FullHomeActivity)
        assertEquals(2, screens.stack.size)
    }

    @Test
    fun connectShowsVconnectAdThenSuccessAndDisconnectShowsFail() {
        home()
        Prefs.put("refer_check", false)
        Prefs.put("cloak_user", true)
        screens.tap(screens.find("Connect")!!)
        // Eight virtual seconds cover the VPN consent, which settle answers, and the connect ad.
        screens.settle(8.0)
        assertTrue(VpnController.connected)
        assertEquals("127.0.0.1", VpnController.currentVpn.ip) // the zero-weight server is never picked
        assertEquals("Connected", homeBinding.tvConnectStatus.text)
        // Closing the connect ad leads to the success result screen.
        screens.tap(screens.find("Close")!!)
        assertTrue(screens.top is FullResultActivity)
        assertTrue(screens.texts().contains("Connection succeeded"))
        screens.back()
        Prefs.put("refer_check", true)
        screens.tap(screens.find("Disconnect")!!)
        screens.settle(2.0)
        assertFalse(VpnController.connected)
        assertTrue(screens.top is FullResultActivity)
        assertTrue(screens.texts().containsAll(listOf("Disconnected", "The VPN is not connected.")))
    }

    @Test
    fun recreatedHomeStillShowsTheConnectAndAllZeroWeightsStillPickAServer() {
        home()
        // Keeps the recreated instance, because the status check below must read that new binding
        // rather than the old one.
        val home = screens.stack.last().recreate().get() as BaseActivity<*>
        // Replaces the server list with a single server of weight 0, so the only candidate has
        // zero weight.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("full_vpn" to Base64.getEncoder().encodeToString(
            """[{"ip":"127.0.0.1","ports":[8388],"password":"pw","protocol":"aes-256-gcm","name":"Zero","code":"us","w":0}]""".toByteArray())))
        screens.tap(screens.find("Connect")!!)
        screens.settle(8.0)
        assertTrue(VpnController.connected)
        assertEquals("Connected", (home.binding as ActivityFullHomeBinding).tvConnectStatus.text)
    }

    @Test
    fun loadingGoesHomeWithTheScreenOff() {
        // With the screen reported off, one second is enough for loading to go straight home.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsScreenOn(false)
        screens.launch()
        screens.settle(1.0)
        assertTrue(screens.top is FullHomeActivity)
    }

    @Test
    fun loadingGoesHomeOnReturnWhenItsAdEndedInTheBackground() {
        screens.launch()
        screens.stack.last().pause().stop()
        // Sixteen seconds pass while the app is away, and loading stays on top until the return.
        screens.settle(16.0)
        assertTrue(screens.top is FullLoadingActivity)
        screens.stack.last().restart().resume()
        screens.settle(1.0)
        assertTrue(screens.top is FullHomeActivity)
    }

    @Test
    fun connectWithoutNetworkOnlyToasts() {
        home()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both WIFI and MOBILE are reported disconnected, so no network type is available for
        // connecting.
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED))
        }
        screens.tap(screens.find("Connect")!!)
        screens.settle(8.0)
        assertEquals("Local network is not turned on.", ShadowToast.getTextOfLatestToast())
        assertFalse(VpnController.connected)
        assertEquals("Disconnected", homeBinding.tvConnectStatus.text)
        assertTrue(screens.top is FullHomeActivity)
    }

    @Test
    fun homeShowsPlaceholderWhenNoAdMayShow() {
        Prefs.put("launcher_time", System.currentTimeMillis())
        Prefs.put("ad_show", 30)
        screens.launch()
        screens.settle(16.0)
        assertTrue(screens.top is FullHomeActivity)
        // One more second after home appears gives any ad the time it would need to load.
        screens.settle(1.0)
        assertFalse(homeBinding.adLayout.getChildAt(0) is NativeAdView)
        // Exactly one child remains in adLayout, and it is not a native ad view.
        assertEquals(1, homeBinding.adLayout.childCount)
    }
}
