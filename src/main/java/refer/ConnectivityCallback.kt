package refer

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import network.NetworkState

/**
 * Keeps [NetworkState.usingVpn] in step with whether the active network is a VPN.
 */
class ConnectivityCallback : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        // Set from the capabilities of whichever network changed.
        NetworkState.usingVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    override fun onLost(network: Network) {
        // Losing any network clears the flag.
        NetworkState.usingVpn = false
    }
}
