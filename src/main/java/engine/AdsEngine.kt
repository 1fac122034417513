package engine

import app.vpn.VpnController

object AdsEngine {
    /** Starts the IP lookup whose client_ip the ad records and reports read. */
    fun start() {
        VpnController.instance.fetchIpInfo()
    }
}
