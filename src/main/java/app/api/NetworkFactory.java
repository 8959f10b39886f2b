package app.api;

import android.content.Context;

import hb.u_2;

import java.io.File;
import java.util.Date;

import network.moshi.MoshiConverterFactory;

import r8.s_2;

import ra.e0_2;

import settings.ShareSettings;

/**
 * Lazily builds one shared client, converter setup and API service; all getters are synchronized,
 * so each is built once.
 */
public class NetworkFactory {

    private static e0_2 okHttpClient;
    private static u_2 retrofit;
    private static StatusApi apiService;
    private static ShareSettings appConfig;

    /**
     * The first caller's context is the one the interceptor keeps; later calls reuse the cached
     * client.
     */
    public static synchronized e0_2 getOkHttpClient(Context context) {
        if (okHttpClient == null) {
            if (appConfig == null) {
                appConfig = new ShareSettings();
            }

            // The cache lives in an "okhttp" folder under the app cache directory, sized from
            // ShareSettings.
            File cacheDir = new File(context.getCacheDir(), "okhttp");
            ra.d_2 cache = new ra.d_2(cacheDir, appConfig.getCacheSize());
            e0_2.a_2 builder = new e0_2.a_2();
            builder.a(new UserAgentInterceptor(context));
            builder.c(cache);

            okHttpClient = builder.b();
        }
        return okHttpClient;
    }

    private static synchronized u_2 getRetrofit(Context context) {
        if (retrofit == null) {
            if (appConfig == null) {
                appConfig = new ShareSettings();
            }

            s_2.b_2 moshiBuilder = new s_2.b_2();
            // Dates go through the adapter registered here for Date.class.
            final s_2 moshi = moshiBuilder.a(Date.class, new s8.b_2().d())
                    .c();

            u_2.b_2 retrofitBuilder = new u_2.b_2();
            retrofitBuilder.a(MoshiConverterFactory.create(moshi));
            retrofitBuilder.b(appConfig.getBaseUrl());
            // Reuses the shared client so the User-Agent header and cache apply to API calls too.
            retrofitBuilder.f(getOkHttpClient(context));
            retrofit = retrofitBuilder.d();
        }
        return retrofit;
    }

    public static synchronized StatusApi getApiService(Context context) {
        if (apiService == null) {
            u_2 retrofit_ = getRetrofit(context);
            apiService = retrofit_.b(StatusApi.class);
        }
        return apiService;
    }
}
