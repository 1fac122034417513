// Stands in for the crypto library's AES-GCM-SIV key builder that LegacyCryptoHelper.parseParameters fills.
package core;

import java.security.GeneralSecurityException;

import keys.CryptoKey;

public final class AesGcmSivKeyBuilder {
    public AesGcmSivParams parameters;
    public byte[] keyBytes;
    public Integer idRequirement;

    /**
     * The key bytes must match the parameters' size, and only a prefixed variant carries an ID
     * requirement.
     */
    public CryptoKey build() throws GeneralSecurityException {
        if (parameters == null || keyBytes == null) {
            throw new GeneralSecurityException("Parameters and key bytes must be set");
        }
        if (parameters.keySize != keyBytes.length) {
            throw new GeneralSecurityException("Key size does not match the parameters");
        }
        if ((parameters.variant != SivVariant.NO_PREFIX) != (idRequirement != null)) {
            throw new GeneralSecurityException("ID requirement does not match the variant");
        }
        return new CryptoKey(parameters, keyBytes, idRequirement);
    }
}
