/*
 * Adapts a Simple XML Serializer to Tape's converter interface so that queued objects of type T
 * are stored in the queue file as XML. Any serializer exception is rethrown as a plain
 * IOException, the only checked exception the interface methods declare.
 */
package com.gartenex.android.core.managers.sessiondata;

import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

/** Converts objects to and from their XML serialized form. */
public class SimpleXmlConverter<T> implements FileObjectQueue.Converter<T> {
    private final Serializer mSerializer;
    private final Class<T> mType;

    public SimpleXmlConverter(Serializer serializer, Class<T> type) {
        mSerializer = serializer;
        mType = type;
    }

    @Override
    public T from(byte[] bytes) throws IOException {
        try {
            // The target class is passed in because Simple XML needs it to know what to build from
            // the bytes.
            return mSerializer.read(mType, new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        try {
            mSerializer.write(object, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }
    }
}
