// Stands in for the crypto library's keyset annotations; only the empty set is used.
package core;

public final class KeysetAnnotations {
    public static final KeysetAnnotations EMPTY = new KeysetAnnotations();
}
