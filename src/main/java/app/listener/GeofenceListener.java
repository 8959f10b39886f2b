/*
 * Callback contract that receives a non-null id and message string.
 */
package app.listener;

import androidx.annotation.RecentlyNonNull;

public interface GeofenceListener {

    void onMessage(@RecentlyNonNull String id, @RecentlyNonNull String message);
}
