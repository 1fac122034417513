// Stands in for the crypto library's keyset entry: status, ID, type URL and prefix type.
package core;

public final class KeyEntry {
    /** A KeyStatusType ordinal plus two: 3 enabled, 4 disabled, 5 destroyed. */
    public final int status;
    public final int keyId;
    public final String typeUrl;
    /** An OutputPrefixType ordinal plus one. */
    public final int outputPrefixType;

    public KeyEntry(int status, int keyId, String typeUrl, int outputPrefixType) {
        this.status = status;
        this.keyId = keyId;
        this.typeUrl = typeUrl;
        this.outputPrefixType = outputPrefixType;
    }
}
