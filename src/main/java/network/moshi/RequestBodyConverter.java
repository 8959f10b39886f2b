/*
 * Serializes a value with its Moshi adapter into an in-memory buffer and wraps the bytes as a
 * request body labeled application/json in UTF-8.
 */
package network.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final JsonAdapter<T> adapter;

    RequestBodyConverter(JsonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);
        adapter.toJson(writer, value);
        // The whole body is built in memory before sending, and readByteString drains the buffer
        // into an immutable copy.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
