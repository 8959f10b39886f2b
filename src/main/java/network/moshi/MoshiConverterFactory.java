package network.moshi;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.Moshi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds request and response converters from Moshi adapters; the three flags are all false when
 * made through create.
 */
public final class MoshiConverterFactory extends Converter.Factory {

    private final Moshi moshi;
    private final boolean lenient;
    private final boolean failOnUnknown;
    private final boolean serializeNulls;

    private MoshiConverterFactory(Moshi moshi, boolean lenient, boolean failOnUnknown,
                                  boolean serializeNulls) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.failOnUnknown = failOnUnknown;
        this.serializeNulls = serializeNulls;
    }

    public static MoshiConverterFactory create(Moshi moshi) {
        if (moshi == null)
            throw new NullPointerException("moshi == null");
        // The only factory method, so lenient, failOnUnknown and serializeNulls stay false.
        return new MoshiConverterFactory(moshi, false, false, false);
    }

    /**
     * Keeps only annotations whose type is itself annotated with JsonQualifier, in declaration
     * order; with no match no set is allocated and an empty unmodifiable set is returned.
     */
    private static Set<? extends Annotation> jsonQualifiers(Annotation[] inAnnotations) {
        Set<Annotation> result = null;
        for (Annotation annotation : inAnnotations) {
            if (annotation.annotationType().isAnnotationPresent(JsonQualifier.class)) {
                if (result == null) {
                    result = new LinkedHashSet<>();
                }
                result.add(annotation);
            }
        }
        return result != null ? Collections.unmodifiableSet(result) : Collections.emptySet();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        JsonAdapter<Object> adapter =
                moshi.adapter(type, jsonQualifiers(parameterAnnotations));
        // Same wrapping order as in responseBodyConverter; keep the two in step so requests and
        // responses are treated alike.
        if (lenient) {
            adapter = adapter.lenient();
        }
        if (failOnUnknown) {
            adapter = adapter.failOnUnknown();
        }
        if (serializeNulls) {
            adapter = adapter.serializeNulls();
        }
        return new RequestBodyConverter<>(adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        JsonAdapter<Object> adapter =
                moshi.adapter(type, jsonQualifiers(annotations));
        if (lenient) {
            adapter = adapter.lenient();
        }
        if (failOnUnknown) {
            adapter = adapter.failOnUnknown();
        }
        if (serializeNulls) {
            adapter = adapter.serializeNulls();
        }
        return new ResponseBodyConverter<>(adapter);
    }
}
