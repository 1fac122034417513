package support

import ad.full.loader.FullAdLimiter
import app.refer.ActivityStack
import app.tba.FullTbaManager
import app.tba.TbaCloakJob
import app.vpn.VpnController
import com.aa.bb.full.bean.FullAdPosition
import com.facebook.FacebookSdk
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import refer.ReferState
import servers.LoopbackServers
import state.AppState
import java.util.Base64

/**
 * Runs inside each test's sandbox before the application is created, through LoopbackRunner.
 */
object Loopback {
    /** Two loopback servers; the first has weight 0 and is never picked. */
    private val servers = """[{"ip":"127.0.0.2","ports":[8388],"password":"pw","protocol":"aes-256-gcm","name":"Zero","code":"jp","w":0},
        {"ip":"127.0.0.1","ports":[8388,8389],"password":"pw","protocol":"aes-256-gcm","name":"Loopback","code":"us","w":1}]"""

    /** Starts (and clears) the servers, points the app's URLs at them and resets the app's process state. */
    @JvmStatic
    fun setUp() {
        // The servers start first, so the URLs read below point at running servers.
        LoopbackServers.start()
        // The Facebook SDK's background work (fetching its settings from its Graph server) is
        // dropped, so no traffic leaves this machine.
        FacebookSdk.setExecutor { }
        FullTbaManager.reportUrl = LoopbackServers.reportUrl()
        TbaCloakJob.cloakUrl = LoopbackServers.cloakUrl()
        VpnController.ipInfoUrl = LoopbackServers.ipInfoUrl()
        FirebaseRemoteConfig.getInstance()
            .setDefaultsAsync(mapOf("full_vpn" to Base64.getEncoder().encodeToString(servers.toByteArray())))
        // This process-wide state is reset by hand, so each test starts as a new process would.
        ReferState.isColdStart = true
        ReferState.isInBackground = false
        ReferState.isHotStart = false
        AppState.homeOpened = false
        VpnController.connected = false
        VpnController.fastConnect = true
        VpnController.currentVpn = null
        VpnController.onStatusChange = null
        FullTbaManager.firstOpenCount = 0
        FullAdLimiter.config = null
        FullAdLimiter.adCache.clear()
        FullAdPosition.values().forEach { it.adCache.clear(); it.adJob = null; it.lastShowTime = 0 }
        ActivityStack.state.activities.clear()
    }
}
