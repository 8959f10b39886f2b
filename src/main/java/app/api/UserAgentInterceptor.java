/*
 * OkHttp interceptor that sets the User-Agent header on every outgoing request to a string
 * describing the app and the device. The string is rebuilt for each request from the package info,
 * the app title in settings, the installer and the Build fields.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

import settings.ShareSettings;

class UserAgentInterceptor implements Interceptor {

    private final static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final Context context;

    UserAgentInterceptor(Context context) {
        this.context = context;
    }

    private String buildUserAgent() {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String name;
        // If the package lookup fails, the literal text versionName or versionCode is used and the
        // error is logged, so the request still goes out.
        try {
            name = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            crashlytics.recordException(e);
            name = "versionName";
        }
        String code;
        try {
            code = String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            crashlytics.recordException(e);
            code = "versionCode";
        }
        String title = ShareSettings.getAppTitle(context);
        String osManufacturer = android.os.Build.MANUFACTURER;
        String osModel = android.os.Build.MODEL;
        int osApi = android.os.Build.VERSION.SDK_INT;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String installer = packageManager.getInstallerPackageName(packageName);
        // A null installer name is reported as standalone.
        if (installer == null) {
            installer = "standalone";
        }
        // Example: title Bus, versionName 1.2, versionCode 12 and no installer on a Maker Model
        // with SDK 30 and Android 11 gives Bus / 1.2 (12); standalone; (Maker; Model; SDK 30;
        // Android 11).
        return title + " / " + name + " (" + code + "); " + installer + "; (" + osManufacturer + "; "
                + osModel + "; SDK " + osApi + "; Android " + osVersion + ")";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .header("User-Agent", buildUserAgent())
                        .build());
    }
}
