/*
 * Lazily builds one OkHttpClient, one Retrofit and one StatusApi and reuses them for the whole
 * process. getApiService builds Retrofit on first use, and Retrofit builds the client in turn, so
 * each is created once and then handed back. All three methods lock on the class, so concurrent
 * first calls can't build duplicates. The Context is only read during the first build, and later
 * calls ignore it.
 */
package app.api;

import android.content.Context;

import java.io.File;
import java.util.Date;

import network.moshi.MoshiConverterFactory;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import settings.ShareSettings;

public class NetworkFactory {

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static StatusApi apiService;
    private static ShareSettings appConfig;

    public static synchronized OkHttpClient getOkHttpClient(Context context) {
        if (okHttpClient == null) {
            if (appConfig == null) {
                appConfig = new ShareSettings();
            }

            // Responses are cached in an okhttp folder under the app cache directory, capped at
            // the size that settings give.
            File cacheDir = new File(context.getCacheDir(), "okhttp");
            Cache cache = new Cache(cacheDir, appConfig.getCacheSize());
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new UserAgentInterceptor(context));
            builder.cache(cache);

            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    private static synchronized Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            if (appConfig == null) {
                appConfig = new ShareSettings();
            }

            Moshi.Builder moshiBuilder = new Moshi.Builder();
            // nullSafe lets a JSON null date through as null instead of passing it to the RFC 3339
            // parser.
            final Moshi moshi = moshiBuilder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                    .build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshi));
            retrofitBuilder.baseUrl(appConfig.getBaseUrl());
            retrofitBuilder.client(getOkHttpClient(context));
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    public static synchronized StatusApi getApiService(Context context) {
        if (apiService == null) {
            apiService = getRetrofit(context).create(StatusApi.class);
        }
        return apiService;
    }
}
