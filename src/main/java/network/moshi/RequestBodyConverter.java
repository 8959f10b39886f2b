package network.moshi;

import hb.f_2;

import r8.p_2;

import ra.c0_2;
import ra.h0_2;

/**
 * Serializes a value into an in-memory buffer and wraps those bytes as the body.
 */
final class RequestBodyConverter<T> implements f_2<T, h0_2> {
    /**
     * Every request body gets this media type, whatever the value type.
     */
    private static final c0_2 MEDIA_TYPE = c0_2.c("application/json; charset=UTF-8");

    private final r8.f_2<T> adapter;

    RequestBodyConverter(r8.f_2<T> adapter) {
        this.adapter = adapter;
    }

    @Override public h0_2 a(T value) {
        eb.f_2 buffer = new eb.f_2();
        p_2 writer = p_2.a0(buffer);
        adapter.f(writer, value);
        return h0_2.c(MEDIA_TYPE, buffer.k1());
    }
}
