// Stand-in for the ActiveAndroid ORM (not served by a registry): converts a field type that has no
// column type of its own (getDeserializedType) to one that has (getSerializedType) and back.
// Serializers are registered in the manifest meta-data AA_SERIALIZERS.
package com.activeandroid.serializer;

public abstract class TypeSerializer {

    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
