/*
 * Retrofit converter factory that moves request and response bodies as raw strings, whatever type
 * or annotations Retrofit asks about. Request strings are encoded as UTF-8 and sent with a JSON
 * media type. Response bodies are read whole into a String and then closed.
 */
package com.qihoo.dr.utils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    /**
     * Returns a fresh factory on every call; instances keep no state.
     */
    public static JsonConverterFactory getInstance() {
        return new JsonConverterFactory();
    }

    private JsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The type is ignored, so every response type gets the String converter.
        return new JsonConverterFactory.JsonResponseBodyConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter();
    }

    public static class JsonRequestBodyConverter implements Converter<String, RequestBody> {

        private static final MediaType JSON_MEDIA_TYPE =
                MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

        @Override
        public RequestBody convert(String value) throws IOException {
            return toRequestBody(value);
        }

        JsonRequestBodyConverter() {
        }

        /** Converts {@code value} to a JSON request body. */
        public RequestBody toRequestBody(String value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
            writer.write(value);
            // Closing the writer flushes its encoder, so every encoded byte is in the buffer
            // before readByteString drains it.
            writer.close();

            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }

    public class JsonResponseBodyConverter implements Converter<ResponseBody, String> {

        @Override
        public String convert(ResponseBody value) throws IOException {
            return readBodyString(value);
        }

        /**
         * The finally block closes the body even when string() throws, releasing the connection.
         */
        public String readBodyString(ResponseBody value) throws IOException {
            try {
                return value.string();
            } finally {
                value.close();
            }
        }
    }
}
