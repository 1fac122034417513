// Stands in for an outside SDK's provider configuration.
package provider;

public class ProviderConfig {
}
