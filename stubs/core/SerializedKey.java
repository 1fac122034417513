// Stands in for the crypto library's serialized key: type URL, proto bytes, prefix type, ID requirement.
package core;

import com.google.protobuf.ByteString;

public final class SerializedKey implements Serialization {
    public final String typeUrl;
    public final ByteString value;
    /** An OutputPrefixType ordinal plus one, as util.Ordinals reads it. */
    public final int outputPrefixType;
    public final Integer idRequirement;

    public SerializedKey(String typeUrl, ByteString value, int outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
}
