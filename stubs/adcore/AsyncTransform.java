// Stands in for the ad SDK's asynchronous transform (adcore): turns its input into a result future.
package adcore;

import org.json.JSONException;

public interface AsyncTransform {
    ResultFuture buildSignals(Object object) throws JSONException;
}
