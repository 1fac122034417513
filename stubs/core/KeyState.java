// Stands in for the crypto library's key states in keyset info.
package core;

public enum KeyState {
    ENABLED, DISABLED, DESTROYED
}
