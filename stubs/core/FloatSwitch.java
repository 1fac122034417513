// Stands in for an outside library's float function object that LegacyCryptoHelper only creates.
package core;

public final class FloatSwitch {
}
