/*
 * Builds a directions URI that has the destination as "lat,lng" and starts a view intent for it.
 */
package com.CL.campussecurity.location;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the map app with directions to a student.
 */
public class LocationHelper {

    private Activity activity;

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The doubles are joined by string concatenation; for example, 40.7128 and -74.006 give
     * destination=40.7128,-74.006.
     */
    public void moveToMap(double lat, double lng) {
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
