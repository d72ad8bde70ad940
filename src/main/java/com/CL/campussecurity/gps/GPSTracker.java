package com.CL.campussecurity.gps;

import android.content.Context;

/**
 * HomeActivity makes one and reads nothing from it; FusedLocation gives the fixes.
 */
public class GPSTracker {

    public GPSTracker(Context context) {
    }
}
