// Stands in for the VPN core's service state.
package com.github.shadowsocks.bg;

public final class BaseService {

    public enum State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped
    }
}
