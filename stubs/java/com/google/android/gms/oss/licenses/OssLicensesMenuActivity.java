// Stand-in for Google Play services' OssLicensesMenuActivity (play-services-oss-licenses, not
// served): a plain screen showing the title set through setActivityTitle.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class OssLicensesMenuActivity extends Activity {

    private static String activityTitle;

    public static void setActivityTitle(final String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView titleView = new TextView(this);
        if (activityTitle != null) {
            setTitle(activityTitle);
            titleView.setText(activityTitle);
        }
        setContentView(titleView);
    }

}
