// Stands in for an outside library's callback that can be cleared.
package core;

public interface Callback {
    void clear();
}
