// Stands in for an outside library's handler that releases a resource it is given.
package core;

public interface ValueHandler {
    void release(Object resource);
}
