/*
 * Receives Firebase Cloud Messaging events: a new registration token is stored through
 * MySharedPreference, and each incoming data message becomes a system notification plus an
 * app-wide broadcast. onCreate has to run first, since it fills the notification manager and the
 * "spf" preferences that later calls use. onMessageReceived reads "body" and "title" from the data
 * payload into fields, saves the title, then calls sendNotification, which reads the stored body
 * and picks a channel and sound from the text after the last '=' in the title. Tapping the
 * notification opens SecurityCode or HomeActivity depending on the "isLogin" flag.
 */
package com.CL.campussecurity.pushservices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.CL.campussecurity.HomeActivity;
import com.CL.campussecurity.R;
import com.CL.campussecurity.SecurityCode;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This "spf" file is separate from MySharedPreference's "fcm" file; here only its "isLogin"
     * boolean is read, to choose the tap target.
     */
    SharedPreferences spf;
    NotificationManager notificationManager;
    private static final String TAG = "----**";

    private MySharedPreference mySharedPreference;
    private MySharedPreference preference;
    /**
     * body and title persist between messages; sendNotification reads the body field rather than a
     * parameter, so body has to be set before that call.
     */
    private String message = "" ,body="" ,title="",data="";


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        spf = getSharedPreferences("spf", MODE_PRIVATE);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes to the "fcm" file under key "token" via apply(), so later readers of
        // receiveToken see it at once.
        mySharedPreference = new MySharedPreference(getApplicationContext());
        Log.d(TAG, "Token Value:> "+token);
        //Save the token into mySharedPreference
        mySharedPreference.saveToken(token);
        spf.getString("vAppDeviceToken",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("----***onMessageReceived Called..");

        try {
            preference= new MySharedPreference(getApplicationContext());
        }catch (Exception ex){
            System.out.println("----***Pref init Catch");
        }

        try{
            // A data-only message has no notification part, so getNotification() returns null, the
            // call throws and message keeps its previous value.
            message=remoteMessage.getNotification().getBody();
        }catch(Exception ex){
            System.out.println("----***get Body catch");
        }

        // getData() is a map of String to String, so every value read back from jObject is a
        // String.
        JSONObject jObject = new JSONObject(remoteMessage.getData());

        // A message without "body" or "title" is dropped, so no earlier message's values are reused.
        try {
            body = jObject.getString("body");
            // The title is saved as the notify ID, overwriting the last one, so receiveNotifyID
            // returns only the latest message's title.
            title = jObject.getString("title");

            //Storing Notification ID Here...
            preference.saveNotifyID(title);

        }catch (JSONException e){
            System.out.println("----***Error job");
            return;
        }

        try{
            sendNotification(title);
        }catch (Exception e){
            System.out.println("----send notifivsation catch");
        }

        // Receivers registered for action "com.CL.campussecurity.PUSH_RECEIVED" get the title under
        // extra "data", even if posting the notification failed.
        Intent intent = new Intent("com.CL.campussecurity.PUSH_RECEIVED");
        intent.putExtra("data",title);
        sendBroadcast(intent);
    }

    private void sendNotification(String messageBody) {
        System.out.println("----***Send Notification Called..");

        // Example: "fire=block2=0" splits into ["fire","block2","0"], so lastvalue is "0"; a title
        // with no '=' such as "drill" gives ["drill"] and the whole title is compared; split drops
        // trailing empty pieces, so "alert=" gives ["alert"].
        String[] fields = messageBody.split("=");
        String lastvalue = fields[fields.length-1];
        Log.i("---*", lastvalue.toString());
        Log.i("---*", fields.toString());

        // A trailing "0" after the last '=' selects the siren channel
        Uri defaultSoundUri;
        String CS_CHANNEL_ID,CS_CHANNEL_NAME;
        if(lastvalue.toString().equals("0")) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            CS_CHANNEL_NAME="CSSiren";
            CS_CHANNEL_ID="CSIDSiren";
        }
        else
        {
            defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName()  + "/" + R.raw.csdefault);
            CS_CHANNEL_NAME="CSDefault";
            CS_CHANNEL_ID="CSIDDefault";
        }

        Log.i("---*",messageBody);

        Intent intent=null;
        // A missing "isLogin" counts as false, so before any login the tap opens SecurityCode.
        if (spf.getBoolean("isLogin", false) != true) {
        intent = new Intent(this, SecurityCode.class);
         } else {
         intent = new Intent(this, HomeActivity.class);
        }
        // The full title travels to the opened activity as the extra "notification_id".
        intent.putExtra("notification_id",messageBody);

        // If the target activity is already in the task, the activities above it are finished and
        // it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire once; request code 0 is shared by every notification, so
        // FLAG_UPDATE_CURRENT puts this message's extras in the one not yet tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification's sound comes from its channel and is fixed once the
        // channel exists, which is why each sound has its own channel ID; creating an existing
        // channel again keeps its first sound.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();


            NotificationChannel notificationChannel = new NotificationChannel(CS_CHANNEL_ID, CS_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(defaultSoundUri, att);
            notificationChannel.setDescription(getString(R.string.channel_description));

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Below O the channel ID is ignored and setSound supplies the sound; both the text and the
        // expanded style show the data body, not the title.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CS_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // With the fixed ID 0, each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
