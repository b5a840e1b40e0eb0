/*
 * Builds a new Gson on every call; JsonSerializer relies on it for every column it writes and
 * reads.
 */
package com.dormerio.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Tools {

    /**
     * Reads and writes only @Expose fields, so the row state of Model subclasses stays out of the
     * JSON.
     */
    public static Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
}
