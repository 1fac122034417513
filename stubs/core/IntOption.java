// Stands in for an outside library's integer option.
package core;

public final class IntOption {
    public final int value;

    public IntOption(int value) {
        this.value = value;
    }
}
