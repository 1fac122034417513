// Stands in for the crypto library's key: its parameters, key material and ID requirement.
package keys;

public class CryptoKey {
    public final Object parameters;
    public final byte[] keyBytes;
    public final Integer idRequirement;

    public CryptoKey(Object parameters, byte[] keyBytes, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
    }
}
