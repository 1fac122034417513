// Stands in for an outside library's resource that can be released.
package core;

public interface Releasable {
    void release();
}
