package network.moshi;

import eb.h_2;
import eb.i_2;

import hb.f_2;

import r8.k_2;

import ra.j0_2;

final class ResponseBodyConverter<T> implements f_2<j0_2, T> {
    private static final i_2 UTF8_BOM = i_2.i("EFBBBF");

    private final r8.f_2<T> adapter;

    ResponseBodyConverter(r8.f_2<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * The body is closed in finally, so it is released even when parsing fails or trailing content
     * is found.
     */
    @Override public T a(j0_2 value) throws r8.i_2 {
        h_2 source = value.t();
        T result;
        try {
            if (source.A0(0, UTF8_BOM)) {
                source.E(UTF8_BOM.C());
            }
            k_2 reader = k_2.F0(source);
            result = adapter.b(reader);
            // Content after the first value is rejected instead of ignored.
            if (reader.R0() != k_2.b_2.END_DOCUMENT) {
                throw new r8.h_2("JSON document was not fully consumed.");
            }
        } finally {
            value.close();
        }
        return result;
    }
}
