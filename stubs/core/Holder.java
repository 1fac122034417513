// Stands in for an outside library's holder of one value.
package core;

public final class Holder {
    public final Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
