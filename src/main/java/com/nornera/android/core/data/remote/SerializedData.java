/*
 * Pairs a payload's bytes with an int type tag. JSONProcessor sets the tag, and DataRequestor
 * reads it to choose request headers. The SerializationType annotation marks ints meant to hold
 * one of the four constants. Its SOURCE retention means it is discarded at compile time.
 */
package com.nornera.android.core.data.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Container which holds data information about the serialized data.
 */
public class SerializedData
{
    public static final int SERIALIZATION_TYPE_NONE = 0;
    public static final int SERIALIZATION_TYPE_JSON = 1;
    public static final int SERIALIZATION_TYPE_PROTOBUF = 2;
    public static final int SERIALIZATION_TYPE_OTHER = 3;

    private byte[] data;
    private int type;

    public SerializedData(byte[] data, @SerializedData.SerializationType int type)
    {
        this.data = data;
        this.type = type;
    }

    @SerializedData.SerializationType
    public int getType()
    {
        return type;
    }

    public byte[] getData()
    {
        // The array held is returned directly, so changes to it change this payload.
        return data;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SerializationType {
    }
}
