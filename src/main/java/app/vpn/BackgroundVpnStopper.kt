/*
 * Waits ten minutes, then marks the controller as starting and sends its close broadcast.
 */
package app.vpn

import kotlinx.coroutines.delay

object BackgroundVpnStopper {
    suspend fun stopAfterDelay() {
        delay(10 * 60 * 1000)
        VpnController.instance.apply {
            VpnController.starting = true
            sendCloseBroadcast()
        }
    }

}
