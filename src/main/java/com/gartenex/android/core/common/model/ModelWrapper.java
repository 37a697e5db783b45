/*
 * Turns objects into parcelable wrappers that carry the object's runtime class name and its JSON
 * bytes, so they can cross Android parcel boundaries and be rebuilt later. wrap serializes through
 * a shared JSON instance. Wrapper writes the class name, byte count and bytes to a parcel, and its
 * CREATOR reads them back without the object. unwrap deserializes lazily on first use and caches
 * the result in the wrapper.
 */
package com.gartenex.android.core.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartenex.android.core.common.serializer.JSON;

import java.io.IOException;
import java.util.Arrays;

public class ModelWrapper {

    private static ModelWrapper instance;
    private JSON mJson;

    protected ModelWrapper() {
        mJson = new JSON();
    }

    /**
     * Lazily creates the single shared instance on the first call; later calls return the same
     * one.
     */
    public static ModelWrapper getInstance() {
        if (instance == null) {
            instance = new ModelWrapper();
        }
        return instance;
    }

    /**
     * The object must be non-null, since the wrapper records its runtime class; a serialization
     * failure surfaces as an unchecked IllegalStateException.
     */
    public <T> Wrapper<T> wrap(T object) {
        try {
            return new Wrapper<T>(object, mJson.serialize(object));
        } catch (IOException e) {
            throw new IllegalStateException("cannot serialize object", e);
        }
    }

    public <T> T unwrap(Wrapper<T> wrapper) {
        if (wrapper.getObject() == null) {
            try {
                // Only reached for wrappers rebuilt from a parcel, whose object starts null; the
                // stored runtime class decides the target type.
                final T object = mJson.deserialize(wrapper.getJson(), wrapper.getObjectClass());
                // Caching here means later unwrap calls on the same wrapper skip deserialization.
                wrapper.mObject = object;
                return object;
            } catch (IOException e) {
                throw new IllegalStateException("cannot deserialize wrapped object", e);
            }

        } else {
            return wrapper.getObject();
        }
    }

    @SuppressWarnings("unchecked")
    public static class Wrapper<T> implements Parcelable {

        public static final Parcelable.Creator<Wrapper<?>> CREATOR = new Parcelable.Creator<Wrapper<?>>() {
            @Override
            public Wrapper<?> createFromParcel(Parcel parcel) {
                // Reads in the same order writeToParcel writes: class name, then length, then
                // bytes.
                final String objectClassName = parcel.readString();
                final byte[] json = new byte[parcel.readInt()];
                parcel.readByteArray(json);
                try {
                    return new Wrapper<Object>(objectClassName, json);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("cannot find wrapped object class " + objectClassName);
                }
            }

            @Override
            public Wrapper<?>[] newArray(int count) {
                return new Wrapper<?>[count];
            }
        };

        private final Class<T> mObjectClass;
        private final byte[] mJson;
        private T mObject;

        Wrapper(String objectClassName, byte[] json) throws ClassNotFoundException {
            mObject = null;
            mObjectClass = (Class<T>) Class.forName(objectClassName);
            mJson = Arrays.copyOf(json, json.length);
        }

        Wrapper(T object, byte[] json) {
            mObject = object;
            mObjectClass = (Class<T>) object.getClass();
            mJson = Arrays.copyOf(json, json.length);
        }

        T getObject() {
            return mObject;
        }

        Class<T> getObjectClass() {
            return mObjectClass;
        }

        byte[] getJson() {
            return Arrays.copyOf(mJson, mJson.length);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mObjectClass.getName());
            dest.writeInt(mJson.length);
            dest.writeByteArray(mJson);
        }

    }

}
