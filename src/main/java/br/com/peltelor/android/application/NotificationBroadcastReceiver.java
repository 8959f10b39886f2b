/*
 * Handles the share action from a status notification. It rebuilds the status from the intent
 * extras, starts the share activity, collapses the notification shade and logs a share event to
 * Analytics.
 */
package br.com.peltelor.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.api.Status;
import app.notify.NotificationIntents;
import app.notify.ShareIntents;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        final String action = intent.getAction();
        // Only the action name supplied by NotificationIntents is handled; a null or other action
        // is ignored.
        if (action != null && action.equals(NotificationIntents.getNotificationActionName())) {
            final Bundle bundle = intent.getExtras();
            // Missing long extras read as 0 and missing string extras as null.
            final long id = bundle.getLong("id");
            final long code = bundle.getLong("codigo");
            final String situation = bundle.getString("situacao");
            final String description = bundle.getString("descricao");
            final String url = bundle.getString("url");
            context.startActivity(ShareIntents.createShareIntent(context, id, code, situation,
                            description, url));
            // Collapses the notification panel so the newly started activity is visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            final Bundle analyticsBundle = new Bundle();
            analyticsBundle.putLong(FirebaseAnalytics.Param.ITEM_ID, id);
            analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "status");
            // Joins the formatted code, the situation and, only when non-empty, the description
            // with " - ". For example, situation "X" and description "Y" give "<formatted code> -
            // X - Y".
            String itemName = Status.formatCode(code, true) + " - " + situation;
            if (description != null && !description.isEmpty()) {
                itemName += " - ";
                itemName += description;
            }
            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, analyticsBundle);
        }
    }

}
