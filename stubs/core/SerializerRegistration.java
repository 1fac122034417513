// Stands in for the crypto library's registration of a key parser under its type URL.
package core;

public final class SerializerRegistration {
    public final String typeUrl;
    public final KeyDeserializer parser;

    public SerializerRegistration(String typeUrl, KeyDeserializer parser) {
        this.typeUrl = typeUrl;
        this.parser = parser;
    }
}
