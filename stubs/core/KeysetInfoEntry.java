// Stands in for the crypto library's key info: state, ID, type URL and prefix name.
package core;

public final class KeysetInfoEntry {
    public final KeyState status;
    public final int keyId;
    public final String typeUrl;
    public final String prefix;

    public KeysetInfoEntry(KeyState status, int keyId, String typeUrl, String prefix) {
        this.status = status;
        this.keyId = keyId;
        this.typeUrl = typeUrl;
        this.prefix = prefix;
    }
}
