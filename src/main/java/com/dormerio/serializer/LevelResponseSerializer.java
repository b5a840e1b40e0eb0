/*
 * Converts Issue arrays to and from JSON text with the shared Gson from Tools, so an Issue[] value
 * can sit in a String column; null passes through unchanged in both directions.
 */
package com.dormerio.serializer;

import com.activeandroid.serializer.TypeSerializer;
import com.dormerio.structure.Issue;
import com.dormerio.util.Tools;

public class LevelResponseSerializer extends TypeSerializer {

    public Class<?> getDeserializedType() {
        return Issue[].class;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    public String serialize(Object data) {
        if (data == null) {
            return null;
        }
        return Tools.getGson().toJson(data);
    }

    /**
     * Casts the stored value to String, so any other type throws ClassCastException, and malformed
     * JSON makes Gson throw.
     */
    public Issue[] deserialize(Object data) {
        if (data == null) {
            return null;
        }
        return Tools.getGson().fromJson((String) data, Issue[].class);
    }

}
