// Stands in for the crypto library's AES-GCM-SIV prefix variants.
package core;

public enum SivVariant {
    TINK, CRUNCHY, NO_PREFIX
}
