/*
 * Shows a long toast "Intent Detected." for every broadcast it receives, ignoring the intent's
 * action and extras.
 */
package com.CL.campussecurity.pushservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotificationReceivedService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context,"Intent Detected.",Toast.LENGTH_LONG).show();

    }
}
