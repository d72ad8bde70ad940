/*
 * Runs the home screen of a responder app. It fetches notification details and pending actions
 * over HTTP, tracks the device location, and lets the user send a stop message through a
 * UdpClientThread or open a route to a reported location. Location fixes arrive in
 * UpdateLocationUI, which stores them in the "spf" preferences, and the stop and route click
 * handlers read those stored values back before acting. The route target and request id
 * (ROUTE_LAT, ROUTE_LONG, SR_ID) are shared fields filled in by the launch intent, the detail and
 * pending responses and the push receiver, and whichever arrives last wins. A stop click starts
 * the UDP thread, whose results return through UdpClientHandler to updateState, updateRxMsg and
 * clientEnd. A reply then triggers PoliceResponceRequest, whose callback re-enables the stop
 * button and reloads pending data.
 */
package com.CL.campussecurity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.CL.campussecurity.Networking.GetNotificationDetailRequest;
import com.CL.campussecurity.Networking.PendngNotificationRequest;
import com.CL.campussecurity.Networking.PoliceReplyToStudent;
import com.CL.campussecurity.Networking.PoliceResponceRequest;
import com.CL.campussecurity.Networking.UpdateClientInfoRequest;
import com.CL.campussecurity.gps.FusedLocation;
import com.CL.campussecurity.gps.GPSTracker;
import com.CL.campussecurity.location.LocationHelper;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.CL.campussecurity.updservices.UdpClientThread;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to each request helper it builds and to FusedLocation, so all
 * network results and location fixes land on this activity's callbacks.
 */
public class HomeActivity extends AppCompatActivity implements PoliceResponceRequest.PoliceResponceRequestImpli,
        PoliceReplyToStudent.PoliceReplyToStudentImpl,
        GetNotificationDetailRequest.GetNotificationDetailRequestImpl,
        UpdateClientInfoRequest.UpdateClientInfoRequestImpli,
        PendngNotificationRequest.PendngNotificationRequestImpli,
        FusedLocation.UpdateLocationUI{

    private Logger log;
    private GPSTracker gps;
    UdpClientThread udpClientThread;
    private LocationHelper locHelper;
    /**
     * Holds the last fix as text from Double.toString and stays empty until UpdateLocationUI first
     * runs; createSTOPString and the reply requests send these fields, while the click gates check
     * the copies kept in preferences.
     */
    private String LATITUDE = "";
    private String LONGITUDE = "";
    /**
     * Loaded from MySharedPreference in onCreate; createSTOPString refuses to build a message
     * while this is empty.
     */
    private String CLIENT_ID = "";
    /**
     * Starts from the stored value and is replaced when onReceiveClientInfo parses "clientid"; it
     * is the fifth field of the stop message.
     */
    private String SERVER_CLIENT_ID = "";
    /**
     * Read from spf "device_id" in onCreate; when empty, createSTOPString shows an alert and
     * returns "error".
     */
    private String DEVICE_ID = "";
    SharedPreferences spf;
    /**
     * Only fine location is requested, although isLocationAllowed also accepts coarse location as
     * granted.
     */
    private String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int PERMISSION_ALL = 8;
    /**
     * Matched in onRequestPermissionsResult; results that arrive under any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Written by updateState with the latest state string from the UDP thread.
     */
    private String UDP_STATE = "";
    /**
     * Set to the last UDP reply text in updateRxMsg; a later timeout report sends whatever value
     * is still held here.
     */
    private String RESPONCE_ID = "";
    private String CLIENT_HOST = "";
    /**
     * Holds the launch extra at first, then onCreate overwrites it with the stored notify id.
     */
    private String NOTIFICATION_ID = "";
    /**
     * Decides whether a route click posts a reply to the server and whether UDP results are
     * reported through PoliceResponceRequest.
     */
    private boolean IS_NOTIFICATION = false;
    /**
     * Kept as text and parsed with Double.parseDouble only when the map is opened, so a value must
     * be numeric at that point.
     */
    private String ROUTE_LAT = "";
    private String ROUTE_LONG = "";
    private String SR_ID = "";
    /**
     * Decimal text such as "3", parsed back to int before the pending banner is shown or hidden.
     */
    private String PENDING_COUNT = "";
    private String POLICE_ID = "";
    String CLIENT_NAME;
    private int CLIENT_PORT;
    private MySharedPreference mySharedPreference;
    /**
     * Created once in initProgress and shared by every request; it cannot be cancelled, so it
     * stays until a callback dismisses it.
     */
    private ProgressDialog progressDilog;
    UdpClientHandler udpClientHandler;
    private TextView message, message1, pendingMessage;
    private Util util;
    private PoliceResponceRequest policeResponceRequest;
    private PoliceReplyToStudent policeReplyToStudent;
    private GetNotificationDetailRequest getNotificationDetailRequest;
    /**
     * Only ever appended to; its first element supplies the route target in
     * onGetNotificationDetail.
     */
    private ArrayList<NotificationModel> notificationList;
    private UpdateClientInfoRequest requestClientInfo;
    private PendngNotificationRequest requestPendngNotification;

    private ImageView imgRoute, imgStop, imgPendingMsg;

    private ProgressBar progressOnButton;
    private ProgressBar progressOnRoute;
    NotificationManager notificationManager;
    /**
     * Formats the request timestamp sent with replies using the pattern "yyyy-MM-dd HH:mm:ss" and
     * the default locale.
     */
    SimpleDateFormat sdf;

    TextView tvName, tvVersion;
    ImageView btn_profile;
    /**
     * Pairs the register call in onStart with the unregister call in onStop.
     */
    Boolean myReceiverIsRegistered = false;
    /**
     * Gates both click handlers; it is set only after the location permission is confirmed and
     * location updates have been started.
     */
    boolean isPermissionGranted = false;

    FusedLocation objFusedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_new_ui);

        log = new Logger(AppConstants.isDebugable);
        gps = new GPSTracker(HomeActivity.this);
        udpClientHandler = new UdpClientHandler(HomeActivity.this);
        locHelper = new LocationHelper(HomeActivity.this);
        mySharedPreference = new MySharedPreference(HomeActivity.this);
        util = new Util(HomeActivity.this, HomeActivity.this);
        policeResponceRequest = new PoliceResponceRequest(HomeActivity.this,this);
        policeReplyToStudent = new PoliceReplyToStudent(HomeActivity.this, this);
        getNotificationDetailRequest = new GetNotificationDetailRequest(HomeActivity.this, this);
        notificationList = new ArrayList<>();
        // This preferences file supplies the name, device id, stored location and the
        // vUniqueId/vEmail pair passed with most requests.
        spf = getSharedPreferences("spf", MODE_PRIVATE);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        imgRoute = findViewById(R.id.img_route);
        message = findViewById(R.id.message);
        message1 = findViewById(R.id.tv_message1);
        imgPendingMsg = findViewById(R.id.img_pending_msg);
        pendingMessage = findViewById(R.id.tv_pending_msg);
        imgStop = findViewById(R.id.img_stop);
        progressOnButton = findViewById(R.id.progress_on_button);
        progressOnRoute = findViewById(R.id.progress_on_route);
        tvName = findViewById(R.id.tvName);
        btn_profile = findViewById(R.id.btn_profile);
        tvVersion = findViewById(R.id.tvVersion);

        objFusedLocation = new FusedLocation(this, this);

         CLIENT_NAME = spf.getString("client_name", "");
        tvName.setText(CLIENT_NAME);

        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        // The extra holds three "="-separated tokens: route latitude, longitude and request id.
        // For example, "12.5=77.3=42" gives ROUTE_LAT "12.5", ROUTE_LONG "77.3" and SR_ID "42".
        // With fewer than three tokens, nextToken throws and the catch runs.
        try {
            NOTIFICATION_ID = getIntent().getExtras().getString("notification_id");
            // The flag is set before the id is checked, so an empty id still counts as a
            // notification.
            IS_NOTIFICATION = true;
            if (!NOTIFICATION_ID.equals("")) {

                log.p("----**" + NOTIFICATION_ID);
                StringTokenizer st = new StringTokenizer(NOTIFICATION_ID, "=");
                ROUTE_LAT = st.nextToken();
                ROUTE_LONG = st.nextToken();
                SR_ID = st.nextToken();

            } else {
                Toast.makeText(this, "No Location Available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.out.println("----**catch");
            IS_NOTIFICATION = true;
        }
        // Both paths of the block above set the flag, so creation enables both buttons; onResume
        // can disable stop again once its request is sent.
        if (IS_NOTIFICATION == true) {
            enableStopButton();
            enableRouteButton();
        } else {
            disableStopButton();
            disableRouteButton();
        }

        // These values were saved by onReceiveClientInfo in an earlier run, so the last known
        // host, port and server client id are used until a refresh replaces them.
        SERVER_CLIENT_ID = mySharedPreference.receiveServerClientId();
        CLIENT_ID = mySharedPreference.receiveClientId();
        CLIENT_HOST = mySharedPreference.receiveHost();
        CLIENT_PORT = mySharedPreference.receivePort();
        // This replaces the launch extra read above; the tokens already taken from it remain in
        // ROUTE_LAT, ROUTE_LONG and SR_ID.
        NOTIFICATION_ID = mySharedPreference.receiveNotifyID();
        POLICE_ID = mySharedPreference.receivePoliceId();

        // The dialog is used by every request callback, so it must exist even when offline at start
        initProgress();
        // The dialog shown here is dismissed at the start of onGetNotificationDetail.
        if (util.isConnectingToInternet()) {
            progressDilog.show();
            getNotificationDetailRequest.requestAsync(CLIENT_ID, mySharedPreference.receiveToken(), mySharedPreference.receivePoliceId(),
                    spf.getString("vUniqueId",""), spf.getString("vEmail",""));
        } else {
            Util.dialogForMessage(HomeActivity.this, getResources().getString(R.string.no_internet_connection));
        }

        DEVICE_ID = spf.getString("device_id", "");

        // On M and above the status text is set only when ACCESS_NETWORK_STATE is granted;
        // otherwise message1 keeps whatever text the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isNetworkStateAllowed()) {
                if (util.isConnectingToInternet()) {
                    message1.setText("");
                } else {
                    message1.setText("No Internet Connected");
                }
            }
        } else {
            if (util.isConnectingToInternet()) {
                message1.setText("");
            } else {
                message1.setText("No Internet Connected");
            }
        }

        // Shows the installed versionName after the "version" string; a lookup failure leaves
        // tvVersion unchanged.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getString(R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false at the first permission not granted. Below M, or with a null context or array,
     * it returns true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag pairs this registration with the unregister in onStop. This prevents a double
        // register or an unregister of a receiver that was never registered. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (!myReceiverIsRegistered) {
            myReceiverIsRegistered = true;
            ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("com.CL.campussecurity.PUSH_RECEIVED"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);

        }

        // Below M, permissions are granted at install, so updates start without a runtime check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.hasPermissions(this, PERMISSIONS)) {

                requestPermissions();
            } else {
                isPermissionGranted = true;
                objFusedLocation.setUpLocationListener();
            }

        } else {
            isPermissionGranted = true;
            objFusedLocation.setUpLocationListener();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is built on every resume, which replaces the one reloadRequestData would
        // otherwise reuse.
        requestPendngNotification = new PendngNotificationRequest(HomeActivity.this,this);
        if (util.isConnectingToInternet()) {
            requestPendngNotification.requestAsync(CLIENT_ID, POLICE_ID, spf.getString("vUniqueId",""),spf.getString("vEmail",""));
            disableStopButton();
        }
        // When the user returns from the settings screen, the activity restarts with its own
        // launch intent. Clearing the flag afterwards means the new instance does not restart
        // again.
        if(Util.isFromSetting)
        {
            finish();
            startActivity(getIntent());
            Util.isFromSetting=false;
        }


    }

    /**
     * Both branches end in startLocationPermissionRequest; in the rationale branch this only
     * happens after the user taps the snackbar action.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i("CampusSecurity", "Displaying permission rationale to provide additional context.");

            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startLocationPermissionRequest();
                        }
                    });

        } else {
            Log.i("CampusSecurity", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }

    /**
     * The snackbar is indefinite, so it stays on screen until its action is tapped or another
     * snackbar replaces it.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS,
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Sends the pending request again, creating the helper first if none exists. Stop is disabled
     * until the pending reply enables it.
     */
    private void reloadRequestData() {
        if (requestPendngNotification != null) {
            requestPendngNotification.requestAsync(CLIENT_ID, POLICE_ID,
                    spf.getString("vUniqueId",""),spf.getString("vEmail",""));
            disableStopButton();
        } else {
            requestPendngNotification = new PendngNotificationRequest(HomeActivity.this, this);
            requestPendngNotification.requestAsync(CLIENT_ID, POLICE_ID,
                    spf.getString("vUniqueId",""),spf.getString("vEmail",""));
            disableStopButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true when either fine or coarse location is granted.
     */
    private boolean isLocationAllowed() {
        return ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(HomeActivity
                .this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isDeviceIdAllowed() {
        return ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checked only on M and above in onCreate before the connection status text is set.
     */
    private boolean isNetworkStateAllowed() {
        return ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Updates start before the flag is set; both happen on the main thread, so no
                    // click can run between them.
                    objFusedLocation.setUpLocationListener();
                    isPermissionGranted = true;
                } else {
                    showSnackbar(R.string.permission_denied_explanation, R.string.setting,
                            view -> {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package is given as a literal, so it must match the app's
                                // package name for the details page to open.
                                Uri uri = Uri.fromParts("package", "com.CL.campussecurity", null);
                                intent.setData(uri);
                                // NEW_TASK opens the settings screen in its own task rather than
                                // on top of this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            });
                }

                break;
            }
        }
    }

    /**
     * Opens NotificationActivity with the connection details and a freshly built stop string; when
     * that string cannot be built, createSTOPString shows an alert and "error" is passed instead.
     */
    public void onNotificationClick(View v) {
        Intent notifyIntent = new Intent(HomeActivity.this, NotificationActivity.class);
        notifyIntent.putExtra("client_id", CLIENT_ID);
        notifyIntent.putExtra("police_id", POLICE_ID);
        notifyIntent.putExtra("stop_string", createSTOPString());
        notifyIntent.putExtra("client_host", CLIENT_HOST);
        notifyIntent.putExtra("client_port", CLIENT_PORT);
        notifyIntent.putExtra("device_token", mySharedPreference.receiveToken());
        startActivity(notifyIntent);
    }

    /**
     * Checks in order permission, connectivity and a stored location before building the message,
     * and each failed check reports through a toast or dialog.
     */
    public void onStopClick(View v) {
        if (isPermissionGranted) {
            if (util.isConnectingToInternet()) {
                String strlat = spf.getString("latitude", "");
                String strlong = spf.getString("longitude", "");
                if (!strlat.isEmpty() && !strlong.isEmpty()) {
                    String stopSrt = createSTOPString();
                    // An "error" result means createSTOPString has already shown its alert, so the
                    // method returns without a second message.
                    if (stopSrt.equals("error")) {
                        return;
                    }
                    // The dialog and the disabled stop button remain until a later callback from
                    // the UDP result or the police response changes them.
                    progressDilog.show();
                    disableStopButton();
                    // The message is built again from the same fields; udpClientHandler receives
                    // the thread's results, which handleMessage dispatches by message code.
                    udpClientThread = new UdpClientThread(createSTOPString(), CLIENT_HOST, CLIENT_PORT, udpClientHandler);
                    udpClientThread.start();
                } else {
                    Toast.makeText(this, getString(R.string.getting_location), Toast.LENGTH_LONG).show();
                }
            } else {
                Util.dialogForMessage(HomeActivity.this, getResources().getString(R.string.no_internet_connection));
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.permission_short_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With an active notification it posts a reply, and the map then opens in
     * onPoliceReplyToStudent; otherwise it opens the map directly at the stored route target.
     */
    public void onRouteClick(View v) {
        if (isPermissionGranted) {
            if (util.isConnectingToInternet()) {
                String strlat = spf.getString("latitude", "");
                String strlong = spf.getString("longitude", "");
                if (!strlat.isEmpty() && !strlong.isEmpty()) {
                    // Timestamp in the sdf pattern, sent as the reply's date-time field.
                    String stringDate = sdf.format(new Date());

                    log.p("----**lat:" + LATITUDE);
                    log.p("----**long:" + LONGITUDE);
                    log.p("----**srid:" + SR_ID);
                    log.p("----**udid:" + mySharedPreference.receiveToken());
                    log.p("----**source:" + "Android");
                    log.p("----**client_id:" + mySharedPreference.receiveClientId());
                    log.p("----**policeid:" + mySharedPreference.receivePoliceId());
                    log.p("----**datetime:" + stringDate);

                    if (IS_NOTIFICATION == true) {
                        progressDilog.show();
                        policeReplyToStudent.requestAsync(LATITUDE, LONGITUDE, SR_ID, mySharedPreference.receiveToken(), "Android",
                                mySharedPreference.receiveClientId(), mySharedPreference.receivePoliceId(),
                                spf.getString("vEmail",""),spf.getString("vUniqueId",""),stringDate);
                    } else {
                        // Both coordinates must be non-empty before they are parsed as doubles and
                        // handed to the map.
                        if (!ROUTE_LAT.equals("") && !ROUTE_LONG.equals("")) {
                            locHelper.moveToMap(Double.parseDouble(ROUTE_LAT), Double.parseDouble(ROUTE_LONG));
                        } else {
                            Toast.makeText(this, "No Route Available", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(this, getString(R.string.getting_location), Toast.LENGTH_LONG).show();
                }
            } else {
                Util.dialogForMessage(HomeActivity.this, getResources().getString(R.string.no_internet_connection));
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.permission_short_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds six "|"-separated fields: two literal zeros, latitude, longitude, server client id
     * and device id. For example, LATITUDE "12.5", LONGITUDE "77.3", SERVER_CLIENT_ID "9" and
     * DEVICE_ID "abc" give "0|0|12.5|77.3|9|abc". It returns "error" after an alert when the
     * stored location, CLIENT_ID or DEVICE_ID is empty.
     */
    private String createSTOPString() {
        String strlat = spf.getString("latitude", "");
        String strlong = spf.getString("longitude", "");
        // The check reads the stored preference copies, but the message itself is built from the
        // LATITUDE and LONGITUDE fields.
        if (!strlat.isEmpty() && !strlong.isEmpty()) {
            String msgStr;
            if (CLIENT_ID.isEmpty()) {
                String messaage = "No Client Id Found";
                log.alert(HomeActivity.this, messaage).show();
                Util.addLog("createSTOPString(): " + messaage);
                return "error";
            }
            if (DEVICE_ID.isEmpty()) {
                String messaage = "No Device Id Found";
                log.alert(HomeActivity.this, messaage).show();
                Util.addLog("createSTOPString(): " + messaage);
                return "error";
            }
            try {
                msgStr = "0" + "|" + "0" + "|" + LATITUDE + "|" + LONGITUDE + "|" + SERVER_CLIENT_ID + "|" + DEVICE_ID;
                return msgStr;
            } catch (Exception e) {
                Util.addLog(e.getMessage());
            }
        } else {
            String messaage = getResources().getString(R.string.LocationPermissionErrorMsg);
            log.alert(HomeActivity.this, messaage).show();
            Util.addLog("createSTOPString(): " + messaage);

        }
        return "error";
    }

    /**
     * Returns "error" when either the client id or the device id is empty, and "no_error"
     * otherwise.
     */
    private String createClientDevice() {
        if (CLIENT_ID.equals("") || DEVICE_ID.equals("")) {
            return "error";
        }
        return "no_error";
    }

    /**
     * Posts the client id, token and source to STORE_CLIENT_DEVICE and records in
     * MySharedPreference whether the server accepted the device.
     */
    private void fetchClient() {
        progressDilog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("client_id", CLIENT_ID);
        params.add("udid", mySharedPreference.receiveToken());
        params.add("source", "Android");

        httpClient.post(AppConstants.STORE_CLIENT_DEVICE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes with the platform default charset.
                String response = new String(bytes);
                System.out.println("=====register token : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a "success" status saves true; any other status saves false. A body
                    // that is not JSON leaves the saved flag as it was.
                    if (object.getString("status").equals("success")) {
                        mySharedPreference.saveNotifyToken(true);
                    } else {
                        mySharedPreference.saveNotifyToken(false);
                    }

                } catch (Exception e) {
                    log.p("----------Wrong json object");
                }
                progressDilog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDilog.dismiss();
                // Shows the HTTP status code from the failure callback, for example "0" when no
                // response arrived.
                message.setText("" + i);
                mySharedPreference.saveNotifyToken(false);
                util.alertMessageWithTitle("Oops", "Network error.." + i);
            }
        });
    }

    /**
     * Appends noti_id directly to GET_LOCATION_DATA and, on "success", takes the first element of
     * "data" as the route target. The route loading indicator is hidden, and the button
     * re-enabled, on every outcome.
     */
    private void getLocationFromService(String noti_id) {
        showRouteLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppConstants.GET_LOCATION_DATA + noti_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        JSONArray jsonArray = object.getJSONArray("data");

                        // An empty "data" array makes getJSONObject(0) throw JSONException; the
                        // catch swallows it and leaves the route fields unchanged.
                        JSONObject jsnObj = jsonArray.getJSONObject(0);

                        ROUTE_LAT = jsnObj.getString("latitude");
                        ROUTE_LONG = jsnObj.getString("longitude");
                        log.p("------- Lat  :"+ROUTE_LAT);
                        log.p("------- Long :"+ROUTE_LONG);
                    }
                } catch (JSONException e) {
                }

                hideRouteLoading();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                log.p("---------- failure :" + i);
                hideRouteLoading();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only code paths that call dismiss remove it.
     */
    private void initProgress() {
        progressDilog = new ProgressDialog(this);
        progressDilog.setMessage("Loading...");
        progressDilog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDilog.setIndeterminate(true);
        progressDilog.setCancelable(false);
    }

    @Override
    public void onPoliceResponce(boolean status, String responce) {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        // Returning here skips the re-enable below, so after a failed timeout report stop stays
        // disabled, as updateRxMsg left it, until another callback enables it.
        if (!status) {
            util.alertMessageWithTitle("Failure", responce);
            return;
        }
        try {
            JSONObject obj = new JSONObject(responce);
            if (obj.getString("status").equals("success")) {
                util.alertMessage(obj.getString("msg"));
            } else if (obj.getString("status").equals("error")) {
                util.alertMessage(obj.getString("msg"));
            } else if (obj.getString("status").equals("force") || obj.getString("status").equals("update")) {
                Util.dialogNavigate(this, obj.getString("msg"), new Util.Navigate() {
                    @Override
                    public void navigate(Activity activity) {
                        startActivity(new Intent(HomeActivity.this, SecurityCode.class));
                        activity.finish();
                    }
                });
            }
            // Stop is enabled and then the reload disables it again, so the button stays inactive
            // until the pending reply arrives.
            enableStopButton();
            reloadRequestData();
        } catch (JSONException e) {
            System.out.println("----**JSON Object Exception");
        }

    }

    @Override
    public void onPoliceReplyToStudent(boolean status, String responce) {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }

        if (!ROUTE_LAT.equals("") && !ROUTE_LONG.equals("")) {
            locHelper.moveToMap(Double.parseDouble(ROUTE_LAT), Double.parseDouble(ROUTE_LONG));
        } else {
            Toast.makeText(this, "No Route Available", Toast.LENGTH_SHORT).show();
        }

        // A failed request disables route; a later pending or push update can enable it again.
        if (!status) {
            util.alertMessageWithTitle("Failure", responce);
            disableRouteButton();
            return;
        }
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        try {
            JSONObject obj = new JSONObject(responce);
            // Only "success" enables route; "error" and a parse failure disable it.
            if (obj.getString("status").equals("success")) {
                enableRouteButton();
                util.alertMessage(obj.getString("msg"));
            } else if (obj.getString("status").equals("error")) {
                util.alertMessage(obj.getString("msg"));
                disableRouteButton();
            } else if (obj.getString("status").equals("force") || obj.getString("status").equals("update")) {
                Util.dialogNavigate(this, obj.getString("msg"), new Util.Navigate() {
                    @Override
                    public void navigate(Activity activity) {
                        startActivity(new Intent(HomeActivity.this, SecurityCode.class));
                        activity.finish();
                    }
                });
            }
        } catch (JSONException e) {
            System.out.println("----**JSON Object Exception");
            disableRouteButton();
        }

    }

    @Override
    public void onGetNotificationDetail(boolean status, String response) {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        if (!status) {
            util.alertMessage(response);
            disableRouteButton();
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            String stts = obj.getString("status");
            if (stts.equalsIgnoreCase("success")) {
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnobj = jsonArray.getJSONObject(i);
                    // Each element must carry all nine keys. A missing key throws, the catch
                    // reports "Json Error", and elements parsed before it stay in the list.
                    NotificationModel model = new NotificationModel(jsnobj.getString("msg"),
                            jsnobj.getString("created"), jsnobj.getString("latitude"), jsnobj.getString("longitude"),
                            jsnobj.getString("srid"), jsnobj.getString("client_id"), jsnobj.getString("policeid"),
                            jsnobj.getString("replySend"), jsnobj.getString("stopCommand"));
                    notificationList.add(model);
                }
            } else if (stts.equalsIgnoreCase("error")) {
                disableRouteButton();
            } else if (obj.getString("status").equals("force") || obj.getString("status").equals("update")) {
                Util.dialogNavigate(this, obj.getString("msg"), new Util.Navigate() {
                    @Override
                    public void navigate(Activity activity) {
                        startActivity(new Intent(HomeActivity.this, SecurityCode.class));
                        activity.finish();
                    }
                });
            }
        } catch (Exception e) {
            util.alertMessage("Json Error");
            disableRouteButton();
        }

        // Index 0 is the first element of the first successful response, because the list is never
        // cleared.
        if (notificationList.size() > 0) {
            NotificationModel model = notificationList.get(0);
            ROUTE_LAT = model.getLatitude();
            ROUTE_LONG = model.getLongitude();
        } else {
            disableRouteButton();
        }

    }

    @Override
    public void onReceiveClientInfo(boolean status, String response) {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        if (!status) {
            log.t(HomeActivity.this, "Server error");
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("status").equals("success")) {

                JSONObject jsnData = obj.getJSONObject("data");
                CLIENT_HOST = jsnData.getString("hosted_server");
                String clientPort = jsnData.getString("port");
                // The port arrives as text and is parsed, for example "5000" becomes 5000.
                CLIENT_PORT = Integer.parseInt(clientPort);
                SERVER_CLIENT_ID = jsnData.getString("clientid");
                log.p("----** on refresh : " + response);
                log.p("----** client host : " + CLIENT_HOST);
                log.p("----** client port : " + CLIENT_PORT);
                log.p("----** clientid : " + SERVER_CLIENT_ID);

                mySharedPreference.saveHost(CLIENT_HOST);
                mySharedPreference.savePort(CLIENT_PORT);
                mySharedPreference.saveServerClientId(SERVER_CLIENT_ID);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivePendingNotification(boolean status, String response) {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }

        try {
            JSONObject obj = new JSONObject(response);
            // "success" enables both buttons and takes the route target and request id from the
            // "data" object.
            if (obj.getString("status").equals("success")) {
                enableStopButton();
                enableRouteButton();
                JSONObject jsnobj = obj.getJSONObject("data");
                ROUTE_LAT = jsnobj.getString("latitude");
                ROUTE_LONG = jsnobj.getString("longitude");
                SR_ID = jsnobj.getString("srid");
                // pendingCount is read as an int, turned into text and parsed back, for example 3
                // becomes "3" and then 3. Zero hides the banner and any other value shows "3
                // Pending Action".
                PENDING_COUNT = String.valueOf(obj.getInt("pendingCount"));
                int pending_count = Integer.parseInt(PENDING_COUNT);
                if (pending_count == 0) {
                    hidePendingCount();
                } else {
                    showPendingCount();
                    pendingMessage.setText(PENDING_COUNT + " Pending Action");
                }

                log.p("----**onResponce :" + response);
                log.p("----**onReceivePendingNotification Lat :" + ROUTE_LAT);
                log.p("----**onReceivePendingNotification Long :" + ROUTE_LONG);
                log.p("----**onReceivePendingNotification SR :" + SR_ID);
                try {
                    log.p("----**onReceivePendingNotification pending count :" + obj.getInt("pendingCount"));

                } catch (Exception e) {
                    log.p("----**onReceivePendingNotification pending count exception:");
                }

            } else if (obj.getString("status").equals("error")) {
                hidePendingCount();
                disableStopButton();
                disableRouteButton();
            } else if (obj.getString("status").equals("force") || obj.getString("status").equals("update")) {
                Util.dialogNavigate(this, obj.getString("msg"), new Util.Navigate() {
                    @Override
                    public void navigate(Activity activity) {
                        startActivity(new Intent(HomeActivity.this, SecurityCode.class));
                        activity.finish();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            disableStopButton();
            disableRouteButton();
        }

    }

    @Override
    public void UpdateLocationUI(Location mCurrentLocation) {

        LATITUDE = Double.toString(mCurrentLocation.getLatitude());
        LONGITUDE = Double.toString(mCurrentLocation.getLongitude());

        SharedPreferences.Editor editor = spf.edit();
        editor.putString("latitude", LATITUDE);
        editor.putString("longitude", LONGITUDE);
        editor.apply();

        Util.addLog("Location: Latitude : " + LATITUDE + "Longitude : " + LONGITUDE);
        log.p("Location: Latitude : " + LATITUDE + "Longitude : " + LONGITUDE);

    }

    /**
     * Records the thread's state; any value other than "received" shows a server-side alert.
     */
    private void updateState(String state) {
        UDP_STATE = state;
        if (!state.equals("received")) {
            String messaage = "Some issue occured on server side";
            log.alert(HomeActivity.this, messaage).show();
        }
    }

    /**
     * Handles the single reply from the UDP thread. "no_send" and "no_responce" are timeout
     * markers; any other text is taken as the server's response id. A "no_responce" timeout is
     * still reported to the server, with serverresponse "Timeout", when a notification is active.
     */
    private void updateRxMsg(String rxmsg) {
        log.p("----**rxmsg:" + rxmsg);
        String stringDate = sdf.format(new Date());
        // Both buttons are enabled before the branches run, so each outcome starts with both
        // clickable.
        enableStopButton();
        enableRouteButton();
        // "no_send" only alerts and sends nothing to the server.
        if (rxmsg.equals("no_send")) {
            log.p("----**time out send:");
            String messaage = "Time out no data send to server";
            log.alert(HomeActivity.this, messaage).show();
        } else if (rxmsg.equals("no_responce")) {
            log.p("----**time out receive:");
            if (IS_NOTIFICATION == true) {
                log.p("----**notify server police responce:");
                log.p("----**lat:" + LATITUDE);
                log.p("----**long:" + LONGITUDE);
                log.p("----**srid:" + SR_ID);
                log.p("----**response_id:" + RESPONCE_ID);
                log.p("----**udid:" + mySharedPreference.receiveToken());
                log.p("----**source:" + "Android");
                log.p("----**serverresponse:" + "Timeout");
                log.p("----**client_id:" + mySharedPreference.receiveClientId());
                log.p("----**policeid:" + mySharedPreference.receivePoliceId());
                // Stop stays disabled until onPoliceResponce parses a reply and enables it.
                disableStopButton();
                policeResponceRequest.requestAsync(LATITUDE, LONGITUDE, SR_ID,
                        RESPONCE_ID, mySharedPreference.receiveToken(), "Android", "Timeout",
                        mySharedPreference.receiveClientId(), mySharedPreference.receivePoliceId(),spf.getString("vUniqueId",""),
                        spf.getString("vEmail",""),stringDate);
            } else {
                util.alertMessage("No notification received from student...");
                if (progressDilog.isShowing()) {
                    progressDilog.dismiss();
                }
            }
        } else {
            // Any other text is kept as the response id and reused by later timeout reports in the
            // same session.
            RESPONCE_ID = rxmsg;
            log.p("----**lat:" + LATITUDE);
            log.p("----**long:" + LONGITUDE);
            log.p("----**srid:" + SR_ID);
            log.p("----**response_id:" + RESPONCE_ID);
            log.p("----**udid:" + mySharedPreference.receiveToken());
            log.p("----**source:" + "Android");
            log.p("----**serverresponse:" + "Success");
            log.p("----**client_id:" + mySharedPreference.receiveClientId());
            log.p("----**policeid:" + mySharedPreference.receivePoliceId());
            // Without an active notification no report is sent, and the dialog from onStopClick is
            // dismissed here.
            if (IS_NOTIFICATION == true) {
                policeResponceRequest.requestAsync(LATITUDE, LONGITUDE, SR_ID, RESPONCE_ID,
                        mySharedPreference.receiveToken(), "Android", "Success",
                        mySharedPreference.receiveClientId(), mySharedPreference.receivePoliceId(),spf.getString("vUniqueId",""),
                        spf.getString("vEmail",""),stringDate);
            } else {
                util.alertMessage("No notification received from student......");
                if (progressDilog.isShowing()) {
                    progressDilog.dismiss();
                }
            }
        }


    }

    /**
     * Disables stop and drops the thread reference; onStopClick creates a fresh thread for each
     * send.
     */
    private void clientEnd() {
        disableStopButton();
        udpClientThread = null;

    }

    /**
     * Paired with hideLoading; the stop image uses alpha 0.7 and no clicks while it is disabled,
     * and alpha 1 with clicks when enabled.
     */
    private void showLoading() {
        progressOnButton.setVisibility(View.VISIBLE);
        imgStop.setAlpha(0.7f);
        imgStop.setClickable(false);
    }

    private void hideLoading() {
        progressOnButton.setVisibility(View.GONE);
        imgStop.setAlpha(1f);
        imgStop.setClickable(true);
    }

    /**
     * The same alpha and clickable pairing as hideLoading, without touching the progress bar.
     */
    private void enableStopButton() {
        imgStop.setAlpha(1f);
        imgStop.setClickable(true);
    }

    private void disableStopButton() {
        imgStop.setAlpha(0.7f);
        imgStop.setClickable(false);
    }

    private void enableRouteButton() {
        imgRoute.setAlpha(1f);
        imgRoute.setClickable(true);
    }

    private void disableRouteButton() {
        imgRoute.setAlpha(0.7f);
        imgRoute.setClickable(false);
    }

    /**
     * Disables the route image while getLocationFromService runs; hideRouteLoading re-enables it
     * on both success and failure.
     */
    private void showRouteLoading() {
        progressOnRoute.setVisibility(View.VISIBLE);
        imgRoute.setAlpha(0.7f);
        imgRoute.setClickable(false);
    }

    private void hideRouteLoading() {
        progressOnRoute.setVisibility(View.GONE);
        imgRoute.setAlpha(1f);
        imgRoute.setClickable(true);
    }

    /**
     * The banner text and its icon are always shown or hidden together.
     */
    private void hidePendingCount() {
        pendingMessage.setVisibility(View.GONE);
        imgPendingMsg.setVisibility(View.GONE);
    }

    private void showPendingCount() {
        pendingMessage.setVisibility(View.VISIBLE);
        imgPendingMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the channel on O and above and then posts under id 10; posting again with the same
     * id replaces the earlier notification.
     */
    private void sendNotification1() {
         notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP brings an existing HomeActivity to the front, and FLAG_ONE_SHOT lets the
        // pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The sound URI points at the raw csdefault resource inside this package.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.csdefault);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.channel_name))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("test")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("test"))
                        .setContentText("test")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            // On O and above the channel's sound and attributes apply, not the builder's setSound.
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.chanel_id),
                    getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(defaultSoundUri, audioAttributes);
            channel.setDescription(getString(R.string.channel_description));
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(10, notificationBuilder.build());
    }

    /**
     * Follows the same steps as sendNotification1, but the builder takes its channel id from
     * chanel_id and the post uses id 0.
     */
    private void sendNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.csdefault);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,getResources().getString(R.string.chanel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("TEST")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("TESTSTTST"))
                        .setContentText("TEST")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.chanel_id),
                    getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(defaultSoundUri, audioAttributes);
            channel.setDescription(getString(R.string.channel_description));
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(Util.isFromSetting)
        {
            finish();
            startActivity(getIntent());
            Util.isFromSetting=false;
        }
    }

    /**
     * The "data" extra holds four "="-separated tokens: latitude, longitude, request id and
     * pending count. For example, "12.5=77.3=42=3" sets ROUTE_LAT "12.5", ROUTE_LONG "77.3", SR_ID
     * "42" and PENDING_COUNT "3". Fewer tokens make nextToken throw.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("data");
            StringTokenizer st = new StringTokenizer(msg, "=");
            ROUTE_LAT = st.nextToken();
            ROUTE_LONG = st.nextToken();
            SR_ID = st.nextToken();
            PENDING_COUNT = st.nextToken();

            // Any push marks a notification as active, so the next route click posts a reply and
            // UDP results are reported.
            IS_NOTIFICATION = true;
            log.p("----**BroadcastReceiver ROUTE_LAT:" + ROUTE_LAT);
            log.p("----**BroadcastReceiver ROUTE_LONG:" + ROUTE_LONG);
            log.p("----**BroadcastReceiver SR_ID:" + SR_ID);
            log.p("----**BroadcastReceiver PENDING_COUNT:" + PENDING_COUNT);

            // A receiver registered without a handler runs on the main thread, so this Handler
            // posts to the main looper and the UI update runs after onReceive returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The count must be numeric text; Integer.parseInt throws otherwise.
                    int pending_count = Integer.parseInt(PENDING_COUNT);
                    if (pending_count == 0) {
                        hidePendingCount();
                    } else {
                        // A non-zero count enables both buttons and dismisses any open dialog; a
                        // zero count only hides the banner.
                        showPendingCount();
                        if (progressDilog.isShowing())
                        {
                            progressDilog.dismiss();
                        }
                        enableStopButton();
                        enableRouteButton();
                        pendingMessage.setText(PENDING_COUNT + " Pending Action");
                    }
                }
            });
        }
    };

    /**
     * Carries results from UdpClientThread back onto the thread that built this handler, here the
     * main thread from onCreate, under the message codes below. It holds a strong reference to the
     * activity until it is released.
     */
    public static class UdpClientHandler extends Handler {
        /**
         * Values for Message.what; the sending thread must use these codes for handleMessage to
         * dispatch the message.
         */
        public static final int UPDATE_STATE = 0;
        public static final int UPDATE_MSG = 1;
        public static final int UPDATE_END = 2;
        private HomeActivity parent;

        public UdpClientHandler(HomeActivity parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_STATE:
                    parent.updateState((String) msg.obj);
                    break;
                case UPDATE_MSG:
                    parent.updateRxMsg((String) msg.obj);
                    break;
                case UPDATE_END:
                    parent.clientEnd();
                    break;
                default:
                    // Unknown codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        objFusedLocation.stopLocationUpdates();
        // Because the receiver is removed in onStop, broadcasts that arrive while the activity is
        // not visible are not seen here.
        if (myReceiverIsRegistered) {
            unregisterReceiver(broadcastReceiver);
            myReceiverIsRegistered = false;
        }
    }
}
