package app.notify;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.api.Status;

import settings.ShareSettings;

import java.io.File;

/**
 * Builds the ACTION_SEND intent for a status: the URL goes in as text and the formatted status
 * goes in as the title.
 */
public class ShareIntents {

    /**
     * @param context Context
     * @param id Status ID
     * @param code Status code
     * @param situation Status situation
     * @param description Status description (optional)
     * @param url Status URL (optional)
     * @return Intent
     */
    public static Intent createShareIntent(Context context, Long id, Long code, String situation, String description, String url) {

        String packageName = context.getPackageName();

        // The URL is taken from the argument first, then from the URL stored under the id, then
        // built from the base URL. id must be non-null whenever url is null.
        if (url == null) {
            SharedPreferences preferences = context.getSharedPreferences(packageName + ".URLS_BY_IDS", Context.MODE_PRIVATE);
            url = preferences.getString(id.toString(), null);
        }

        if (url == null) {
            // For example, id 42 gives the base URL followed by "?id=42".
            url = new ShareSettings().getBaseUrl() + "?id=" + id;
        }

        String status = Status.formatCode(code, true) + " - " + situation;

        // A null or empty description adds nothing, so the title stays "code - situation".
        if (description != null && !description.isEmpty()) {
            status += " - ";
            status += description;
        }



        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra(Intent.EXTRA_TITLE, status);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // share the app logo through the file provider
            File file = new File(ShareSettings.getLogoDirectory(context), "logo.png");
            Uri uri = FileProvider.getUriForFile(context, packageName + ".FileProvider", file);

            intent.setType("text/plain");

            // The logo URI is set as ClipData, so the read grant below covers it.
            ClipData.Item item = new ClipData.Item(uri);
            intent.setClipData(new ClipData(ShareSettings.getClipLabel(context), new String[]{ShareSettings.getMimeType(context, uri)}, item));

            // grant read access to the logo uri
            intent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );

        } else {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );

            // Below Q no logo is attached, and only the text type is declared.
            intent.setType("text/plain");
        }


        return intent;

    }

}
