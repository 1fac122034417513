// Stands in for the crypto library's serialized form of a key or parameters.
package core;

public interface Serialization {
}
