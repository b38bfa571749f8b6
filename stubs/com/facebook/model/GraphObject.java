// Stand-in for the Facebook SDK's GraphObject (com.facebook.model.GraphObject): the JSON object a
// Response carries.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; the SDK's GraphObject is an interface.
 */
public final class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
