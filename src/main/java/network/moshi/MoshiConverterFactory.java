package network.moshi;

import hb.f_2;
import hb.u_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import r8.j_2;
import r8.s_2;

import ra.h0_2;
import ra.j0_2;

/**
 * Builds request and response converters from s_2 adapters; the three flags are all false when
 * made through create.
 */
public final class MoshiConverterFactory extends f_2.a_2 {

    private final s_2 moshi;
    private final boolean lenient;
    private final boolean failOnUnknown;
    private final boolean serializeNulls;

    private MoshiConverterFactory(s_2 moshi, boolean lenient, boolean failOnUnknown,
                                  boolean serializeNulls) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.failOnUnknown = failOnUnknown;
        this.serializeNulls = serializeNulls;
    }

    public static MoshiConverterFactory create(s_2 moshi) {
        if (moshi == null)
            throw new NullPointerException("moshi == null");
        // The only factory method, so lenient, failOnUnknown and serializeNulls stay false.
        return new MoshiConverterFactory(moshi, false, false, false);
    }

    /**
     * Keeps only annotations whose type is itself annotated with j_2, in declaration order; with
     * no match no set is allocated and an empty unmodifiable set is returned.
     */
    private static Set<? extends Annotation> jsonQualifiers(Annotation[] inAnnotations) {
        Set<Annotation> result = null;
        for (Annotation annotation : inAnnotations) {
            if (annotation.annotationType().isAnnotationPresent(j_2.class)) {
                if (result == null) {
                    result = new LinkedHashSet<>();
                }
                result.add(annotation);
            }
        }
        return result != null ? Collections.unmodifiableSet(result) : Collections.emptySet();
    }

    @Override
    public f_2<?, h0_2> c(
            Type type, Annotation[] annotations, Annotation[] annotations1, u_2 retrofit) {
        r8.f_2<Object> adapter =
                moshi.e(type, jsonQualifiers(annotations));
        // Same wrapping order as in d; keep the two in step so requests and responses are treated
        // alike.
        if (lenient) {
            adapter = adapter.c();
        }
        if (failOnUnknown) {
            adapter = adapter.a();
        }
        if (serializeNulls) {
            adapter = adapter.e();
        }
        return new RequestBodyConverter<>(adapter);
    }

    @Override
    public f_2<j0_2, ?> d(
            Type type, Annotation[] annotations, u_2 retrofit) {
        r8.f_2<Object> adapter =
                moshi.e(type, jsonQualifiers(annotations));
        if (lenient) {
            adapter = adapter.c();
        }
        if (failOnUnknown) {
            adapter = adapter.a();
        }
        if (serializeNulls) {
            adapter = adapter.e();
        }
        return new ResponseBodyConverter<>(adapter);
    }
}
