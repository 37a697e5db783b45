/*
 * Wraps one configured Jackson ObjectMapper to turn objects into JSON bytes or streams and back.
 * The constructor calls init, which builds the mapper so that only fields, including private ones,
 * are read and written. It also makes properties come out in alphabetical order and has unknown
 * properties logged and skipped instead of failing. The byte-array methods delegate to the stream
 * methods, so all paths share that configuration.
 */
package com.gartenex.android.core.common.serializer;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Singleton
public class JSON {
    
    private static final String TAG = JSON.class.getSimpleName();

    private ObjectMapper mMapper;
    
    public JSON(){
        init();
    }
    
    /**
     * Initializes the {@link ObjectMapper}.
     */
    public void init() {
        mMapper = new ObjectMapper();
        // Getters, setters and creator methods are ignored, so a class's JSON form follows its
        // fields only.
        mMapper.setVisibilityChecker(mMapper.getSerializationConfig()
                .getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
        mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
        mMapper.addHandler(new DeserializationProblemHandler() {
            // Returning false leaves the property unhandled, so Jackson's default applies, which
            // with FAIL_ON_UNKNOWN_PROPERTIES off skips it after the warning.
            @Override
            public boolean handleUnknownProperty(DeserializationContext ctxt,
                    JsonParser jp, JsonDeserializer<?> deserializer,
                    Object beanOrClass, String propertyName)
                    throws IOException,
                    JsonProcessingException {
                Log.w(TAG, "unrecognized JSON property '" + propertyName
                        + "' in bean '"
                        + beanOrClass.getClass().getSimpleName()
                        + "' (known properties are: "
                        + deserializer.getKnownPropertyNames().toString() + ")");
                return false;
            }
        });
    }

    public <T> void serialize(T object, OutputStream output) throws IOException {
        mMapper.writeValue(output, object);
    }

    public <T> byte[] serialize(T data) throws IOException {
        // Collects the stream output in memory and returns it as one array.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        serialize(data, output);
        return output.toByteArray();
    }

    public <T> T deserialize(byte[] input, Class<? extends T> objectClass) throws IOException {
        return deserialize(new ByteArrayInputStream(input), objectClass);
    }

    /**
     * The class argument picks the concrete type Jackson builds; unparsable input throws
     * IOException.
     */
    public <T> T deserialize(InputStream input, Class<? extends T> objectClass) throws IOException {
        return mMapper.readValue(input, objectClass);
    }

}
