// Stand-in for androidx.annotation.RecentlyNullable, which ships only in the Android SDK's android.jar.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
