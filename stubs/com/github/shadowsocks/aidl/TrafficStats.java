// Stands in for the VPN core's traffic statistics; the stand-in tunnel carries no traffic, so it never sends any.
package com.github.shadowsocks.aidl;

public final class TrafficStats {
}
