/*
 * Subclass of org.json.JSONObject that only forwards the parse constructor.
 */
package com.wellebex.common.json;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {
    public JSONObject(String json) throws JSONException {
        super(json);
    }
}
