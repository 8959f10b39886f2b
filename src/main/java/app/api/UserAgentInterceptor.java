package app.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ra.b0_2;
import ra.i0_2;

import settings.ShareSettings;

/**
 * Adds a User-Agent header built from app and device details to every request.
 */
class UserAgentInterceptor implements b0_2 {

    private final static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final Context context;

    UserAgentInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Produces "title / name (code); installer; (manufacturer; model; SDK api; Android release)";
     * lookup failures are recorded and replaced with placeholder text.
     */
    private String buildUserAgent() {
        PackageManager mngr = context.getPackageManager();
        String packageName = context.getPackageName();
        String name;
        try {
            name = mngr.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            crashlytics.recordException(e);
            name = "versionName";
        }
        String code;
        try {
            code = String.valueOf(mngr.getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            crashlytics.recordException(e);
            code = "versionCode";
        }
        String title = ShareSettings.getAppTitle(context);
        String osManufacturer = android.os.Build.MANUFACTURER;
        String osModel = android.os.Build.MODEL;
        int osApi = android.os.Build.VERSION.SDK_INT;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String installer = mngr.getInstallerPackageName(packageName);
        // Having no installer package gives "standalone".
        if (installer == null) {
            installer = "standalone";
        }
        return title + " / " + name + " (" + code + "); " + installer + "; (" + osManufacturer + "; "
                + osModel + "; SDK " + osApi + "; Android " + osVersion + ")";
    }

    @Override
    public i0_2 a(b0_2.a_2 chain) {
        // The header is rebuilt for each request, so the package lookups run every time.
        return chain.a(
                chain.e()
                        .i()
                        .b("User-Agent", buildUserAgent())
                        .a());
    }
}
