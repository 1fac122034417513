// Stands in for the crypto library's parser from a serialized key to a key.
package core;

import java.security.GeneralSecurityException;

import keys.CryptoKey;

public interface KeyDeserializer {
    CryptoKey parseParameters(Serialization serialized) throws GeneralSecurityException;
}
