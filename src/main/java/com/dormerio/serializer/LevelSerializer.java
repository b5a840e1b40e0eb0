/*
 * Converts Phrase arrays, the type of Level.phrases, to and from JSON text through the shared Gson
 * from Tools; null stays null in both directions.
 */
package com.dormerio.serializer;

import com.activeandroid.serializer.TypeSerializer;
import com.dormerio.structure.Phrase;
import com.dormerio.util.Tools;

public class LevelSerializer extends TypeSerializer {

    public Class<?> getDeserializedType() {
        return Phrase[].class;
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
     * Non-String input throws ClassCastException, and malformed JSON makes Gson throw.
     */
    public Phrase[] deserialize(Object data) {
        if (data == null) {
            return null;
        }
        return Tools.getGson().fromJson((String) data, Phrase[].class);
    }

}
