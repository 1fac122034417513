/*
 * Shared Transform that casts its input to JSONObject and returns its "nas" string, or an empty
 * string if the key is absent.
 */
package app.ads;

import adcore.Transform;

import org.json.JSONObject;

public final class NasFieldExtractor implements Transform {
    public static final NasFieldExtractor INSTANCE = new NasFieldExtractor();
    @Override
    public final Object apply(Object object) {
        JSONObject json = (JSONObject)object;
        return json.optString("nas");
    }
}
