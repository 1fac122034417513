// Stands in for the ad SDK's result future (adcore).
package adcore;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class ResultFuture extends CompletableFuture<JSONObject> {
}
