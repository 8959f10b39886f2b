/*
 * Maps the tag "GeofenceJob" to a new GeofenceJob and returns null for any other tag.
 */
package app.geofence;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class GeofenceJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if ("GeofenceJob".equals(tag)) {
            return new GeofenceJob();
        }
        return null;
    }
}
