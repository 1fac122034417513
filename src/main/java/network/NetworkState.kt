package network

/**
 * Written on the network callback's thread and read elsewhere, so usingVpn is volatile.
 */
object NetworkState {
    /** Whether the active network is a VPN; chooses vpn_ip or client_ip for the ad records. */
    @Volatile
    var usingVpn = false
}
