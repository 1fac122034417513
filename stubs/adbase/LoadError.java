// Stands in for the ad SDK's load error (adbase): carries the numeric error code.
package adbase;

public class LoadError {
    public final int code;

    public LoadError(int code) {
        this.code = code;
    }
}
