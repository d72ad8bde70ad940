/*
 * Wraps the private "fcm" SharedPreferences file, storing each value under its own key constant
 * with one save method and one reader per value. Each save opens an editor and calls apply(), so
 * later reads see the value at once while the disk write happens in the background. Readers return
 * null, 0 or false for a key never saved. clearAllSubscriptions empties the whole file.
 */
package com.CL.campussecurity.pushservices;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    /**
     * Name of the preferences file; every instance made with this name shares the same stored data
     * within the app.
     */
    public static final String FIREBASE_CLOUD_MESSAGING = "fcm";
    public static final String TOKEN = "token";
    public static final String POLICE_ID = "police_id";
    public static final String CLIENT_ID = "client_id";
    public static final String SERVER_CLIENT_ID = "server_client_id";
    public static final String DEVICE_ID = "device_id";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String SET_NOTIFY = "set_notify";

    public static final String NOTIFY_ID = "notify_id";
    public static final String NOTIFY_TOKEN = "notify_token";


    private Context context;
    private SharedPreferences prefs;

    /**
     * Because all instances read the same file, a fresh wrapper made per call, as the messaging
     * service does, sees everything saved before.
     */
    public MySharedPreference(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FIREBASE_CLOUD_MESSAGING, Context.MODE_PRIVATE);
    }

    /**
     * Stored under SET_NOTIFY and read back by hasUserSubscribeToNotification, which returns false
     * until this is first called.
     */
    public void saveNotificationSubscription(boolean isSub) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SET_NOTIFY, isSub);
        editor.apply();
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public void savePoliceId(String iPoliceID) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(POLICE_ID, iPoliceID);
        editor.apply();
    }

    public void saveClientId(String clientId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CLIENT_ID, clientId);
        editor.apply();
    }

    public void saveServerClientId(String serverClientId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SERVER_CLIENT_ID, serverClientId);
        editor.apply();
    }

    public void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEVICE_ID, deviceId);
        editor.apply();
    }

    public void saveHost(String host) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(HOST, host);
        editor.apply();
    }

    /**
     * Stored as an int, unlike the String port in the login and sign-up replies; receivePort
     * returns 0 when none was saved.
     */
    public void savePort(int port) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PORT, port);
        editor.apply();
    }

    /**
     * The messaging service writes each incoming title here, so only the most recent one is kept.
     */
    public void saveNotifyID(String notifyId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFY_ID, notifyId);
        editor.apply();
    }

    /**
     * A boolean flag under its own key, separate from the token string stored under TOKEN.
     */
    public void saveNotifyToken(boolean notifyToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFY_TOKEN, notifyToken);
        editor.apply();
    }

    public boolean receiveNotifyToken() {
        return prefs.getBoolean(NOTIFY_TOKEN,false);
    }

    public String receiveNotifyID() {
        return prefs.getString(NOTIFY_ID, null);
    }

    public String receiveHost() {
        return prefs.getString(HOST, null);
    }

    public int receivePort() {
        return prefs.getInt(PORT, 0);
    }

    public String receiveToken() {
        return prefs.getString(TOKEN, null);
    }

    public String receivePoliceId() {
        return prefs.getString(POLICE_ID, null);
    }

    public String receiveClientId() {
        return prefs.getString(CLIENT_ID, null);
    }

    public String receiveServerClientId() {
        return prefs.getString(SERVER_CLIENT_ID, null);
    }

    public String receiveDeviceId() {
        return prefs.getString(DEVICE_ID, null);
    }

    public boolean hasUserSubscribeToNotification() {
        return prefs.getBoolean(SET_NOTIFY, false);
    }

    /**
     * Removes every key in the "fcm" file, not only SET_NOTIFY, so the token, host, port and IDs
     * read as null or 0 until saved again.
     */
    public void clearAllSubscriptions() {
        prefs.edit().clear().apply();
    }
}
