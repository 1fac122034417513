// Stands in for the ad SDK's script engine (adcore): plain, a call answers with the function name and its signals.
package adcore;

import org.json.JSONException;
import org.json.JSONObject;

public class JsEngine {
    public ResultFuture invoke(String function, JSONObject signals) throws JSONException {
        ResultFuture future = new ResultFuture();
        future.complete(new JSONObject().put("function", function).put("signals", signals));
        return future;
    }
}
