// Stands in for the VPN core's traffic statistics; the stand-in tunnel carries no traffic, so it never sends any.
package a4;

public final class e_2 {
}
