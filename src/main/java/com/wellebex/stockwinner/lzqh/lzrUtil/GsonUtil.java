package com.wellebex.stockwinner.lzqh.lzrUtil;

import com.google.gson.Gson;

/**
 * Serialises objects with one shared Gson instance, which can be reused across threads.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
