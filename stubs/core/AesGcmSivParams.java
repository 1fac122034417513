// Stands in for the crypto library's AES-GCM-SIV parameters: key size in bytes and prefix variant.
package core;

public final class AesGcmSivParams {
    public final int keySize;
    public final SivVariant variant;

    public AesGcmSivParams(Integer keySize, SivVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
