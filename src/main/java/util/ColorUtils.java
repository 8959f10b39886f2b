package util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import br.com.peltelor.android.R;

import java.util.Locale;

/**
 * Line colours are colour resources named by key, e.g. "L05" for line 5.
 */
public class ColorUtils {

    /**
     * Returns the colour resource named key, or null when there is none.
     */
    public static Integer getColor(Context context, String key) {
        final int id = context.getResources().getIdentifier(key, "color", context.getPackageName());
        return id == 0 ? null : ContextCompat.getColor(context, id);
    }

    public static Integer getLineColor(Context context, Long code) {
        return getColor(context, "L" + String.format(Locale.ENGLISH, "%02d", code));
    }

    public static int getColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }
}
