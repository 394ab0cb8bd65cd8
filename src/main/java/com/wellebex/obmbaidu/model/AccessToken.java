/*
 * Keeps the raw token answer and parses it again on each getAccessToken call. Malformed JSON and a
 * missing field both give empty text, never an exception.
 */
package com.wellebex.obmbaidu.model;

import org.json.JSONObject;

/** The face server's token answer; the token is empty when the server refused. */
public class AccessToken {
    private final String json;

    public AccessToken(String json) {
        this.json = json;
    }

    public String getAccessToken() {
        try {
            return new JSONObject(json).optString("access_token");
        } catch (Exception e) {
            return "";
        }
    }

    public String getJson() {
        return json;
    }
}
