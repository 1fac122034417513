// Stands in for an outside SDK's default provider configuration.
package provider;

public final class ProviderDefaults {
    public static final ProviderConfig INSTANCE = new ProviderConfig();
}
