// Stands in for an outside SDK's supplier of a value.
package provider;

public interface ValueSupplier {
    Object getSize();
}
