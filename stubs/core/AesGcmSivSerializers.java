// Stands in for the crypto library's AES-GCM-SIV serialization registry entry.
package core;

import androidx.lifecycle.LegacyCryptoHelper;

public final class AesGcmSivSerializers {
    public static final SerializerRegistration KEY_PARSER = new SerializerRegistration(
            "type.googleapis.com/google.crypto.tink.AesGcmSivKey", LegacyCryptoHelper.DEFAULT_INSTANCE);
}
