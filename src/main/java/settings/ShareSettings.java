package settings;

import android.content.Context;
import android.net.Uri;

import br.com.peltelor.android.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;

/**
 * Values published through remote config, under the keys whose defaults Application sets, and the
 * app's share details.
 */
public class ShareSettings {

    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * The API and share base URL, e.g. "https://host/" from default_hostname "host".
     */
    public String getBaseUrl() {
        return "https://" + remoteConfig.getString("default_hostname") + "/";
    }

    public String getLineNamesJson() {
        return remoteConfig.getString("lines");
    }

    public long getCacheSize() {
        return remoteConfig.getLong("cache_max_size");
    }

    public String getPrivacyPolicyUrl() {
        return remoteConfig.getString("privacy_policy");
    }

    public String getLogoUrl() {
        return remoteConfig.getString("logo");
    }

    /**
     * MainActivity writes logo.png here and ShareIntents shares it through the FileProvider.
     */
    public static File getLogoDirectory(Context context) {
        return new File(context.getFilesDir(), "logo");
    }

    public static String getAppTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getClipLabel(Context context) {
        return getAppTitle(context);
    }

    public static String getMimeType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }
}
