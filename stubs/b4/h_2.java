// Stands in for the VPN core's service state.
package b4;

public enum h_2 {
    Idle,
    Connecting,
    Connected,
    Stopping,
    Stopped
}
