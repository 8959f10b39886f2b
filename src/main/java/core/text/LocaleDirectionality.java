package core.text;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Layout direction of a locale: 0 for left to right, 1 for right to left.
 */
final class LocaleDirectionality {
    private LocaleDirectionality() {
    }

    static int getLayoutDirection(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
