/*
 * Lets the user pick a client from a server-provided list and register this device with it.
 * onCreate starts the client download, and fetchClient fills the spinner when the reply arrives.
 * onCreate also opens a non-cancelable secret-code dialog, which closes only when
 * onReceiveUniqueCode gets a success status from CheckUniqueCodeRequest. Picking a list item sets
 * currentClient and reveals the done button; onDoneClick then checks the push token, and
 * requestPoliceSignup posts it with the client id. A success reply stores the client's id, host,
 * port, server client id and the returned police id, then opens HomeActivity.
 */
package com.CL.campussecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.CheckUniqueCodeRequest;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversitySelectionActivity extends AppCompatActivity implements CheckUniqueCodeRequest.CheckUniqueCodeRequestImpli {
    /**
     * Secret-code dialog created in onCreate; onReceiveUniqueCode dismisses it only on a success
     * status.
     */
    private AlertDialog dilog;
    private Button btnDone,btSend;
    private BetterSpinner spinUniversity;
    /**
     * Parsed clients. Each successful fetch clears and refills the list, then hands it to
     * BetterSpinnerAdapter.
     */
    private ArrayList<ClientBean> data = new ArrayList<ClientBean>();
    private Util util;
    private MySharedPreference mySharedPreference;
    /**
     * Null until a spinner item is picked. requestPoliceSignup reads its id, host, port, server
     * client id and name.
     */
    private ClientBean currentClient;
    private Logger logger;
    private ProgressDialog progressDilog;
    /**
     * The app's default preferences file, where registration writes is_configure, client_id and
     * the client name, server and port.
     */
    private SharedPreferences prefs;
    private CheckUniqueCodeRequest requestUniqeCode;
    /**
     * Both belong to the secret-code dialog layout and are assigned in alertWithCustomLayout,
     * which must run before onReceiveUniqueCode touches them.
     */
    private ProgressBar progressSecurityCode;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_selection);
        // This activity is both the context and the callback, so the result of the code check
        // arrives in onReceiveUniqueCode.
        requestUniqeCode = new CheckUniqueCodeRequest(this, this);

        mySharedPreference = new MySharedPreference(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        logger = new Logger(AppConstants.isDebugable);
        util = new Util(this);

        //Init ui
        btnDone = findViewById(R.id.btn_done);
        spinUniversity = findViewById(R.id.spin_university);

        //Fetch clients data
        if (util.isConnectingToInternet()) {
            initProgress();
            fetchClient();
        } else {
            Util.dialogForMessage(UniversitySelectionActivity.this, getResources().getString(R.string.no_internet_connection));
        }

        // start with an empty list until the clients are loaded
        String[] itemVals = new String[]{};
        // create a new ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, itemVals);
        //  set ArrayAdapter as the BetterSpinner item provider
        spinUniversity.setAdapter(adapter);
        // remember the selected client and show the done button
        spinUniversity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Items exist only after fetchClient installs BetterSpinnerAdapter, because the first
            // adapter is empty. The picked item is cast to ClientBean.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentClient = (ClientBean) parent.getAdapter().getItem(position);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
        // Shown at once, on top of the spinner, while the client list may still be loading.
        dilog = alertWithCustomLayout(this,"Enter Secret Code");
        if (dilog != null) {
            dilog.show();
        }

    }

    /**
     * Called from onCreate just before fetchClient, and requestPoliceSignup shows the same dialog
     * later. The user cannot cancel it, so each response path must dismiss it.
     */
    private void initProgress() {
        progressDilog = new ProgressDialog(UniversitySelectionActivity.this);
        progressDilog.setMessage("Loading...");
        progressDilog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDilog.setIndeterminate(true);
        progressDilog.setCancelable(false);
    }


    /**
     * GETs AppConstants.GET_UNIVERSITY and expects a JSON object whose status is compared with
     * success ignoring case, and whose data array holds one object per client. Each entry needs
     * ServerClientID, ClientID, ClientName, HostedServer and Port. A missing key throws into the
     * catch, which shows the generic error and leaves the spinner adapter as it was. Any other
     * status shows nothing and leaves the list untouched.
     */
    private void fetchClient() {
        progressDilog.show();
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.get(AppConstants.GET_UNIVERSITY, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                logger.p("Response:" + response);
                try {
                    JSONObject responseObject = new JSONObject(response);

                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = responseObject.getJSONArray("data");
                        // Clearing first means a repeated fetch does not duplicate entries.
                        data.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ClientBean cBean = new ClientBean();
                            cBean.setServerclientid(object.getString("ServerClientID"));
                            cBean.setId(object.getString("ClientID"));
                            cBean.setName(object.getString("ClientName"));
                            cBean.setHostedServer(object.getString("HostedServer"));
                            cBean.setPort(object.getString("Port"));

                            cBean.setName(cBean.getName());
                            data.add(cBean);


                        }
                        // create a new BetterSpinnerAdapter
                        BetterSpinnerAdapter adapter = new BetterSpinnerAdapter(UniversitySelectionActivity.this, data);
                        //  set it as the BetterSpinner item provider
                        spinUniversity.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Util.dialogForMessage(UniversitySelectionActivity.this, getResources().getString(R.string.http_error_msg));
                }
                // Dismissed both after a successful parse and after a failed one.
                progressDilog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDilog.dismiss();
                // HTTP errors and lost connections both land here, and the alert shows the status
                // code.
                util.alertMessageWithTitle("Oops", "Network error.." + statusCode);
            }
        });


    }

    /**
     * A null token stops here with its own alert; this check comes before the equals call below,
     * which would otherwise throw. An empty token or client id shows a different alert. Exceptions
     * inside the try are only printed to standard output, so the user sees nothing for them.
     */
    public void onDoneClick(View view) {
        if (util.isConnectingToInternet()) {
            logger.p("----**token:" + mySharedPreference.receiveToken());
            logger.p("----**client id:" + currentClient.getId());

            try {
                if (mySharedPreference.receiveToken() == null) {
                    logger.alert(this, "Connectivity Issue.Please check your internet connection. No Notification Token Found.").show();
                    return;
                }

                if (mySharedPreference.receiveToken().equals("") || currentClient.getId().equals("")) {
                    logger.alert(this, "Token or Client is empty").show();

                } else {
                    requestPoliceSignup();
                }

            } catch (Exception e) {
                System.out.println("----**Network Issue Catch");
            }

        } else {
            Util.dialogForMessage(UniversitySelectionActivity.this, getResources().getString(R.string.no_internet_connection));
        }

    }

    /**
     * Posts client_id, the push token as udid, and source Android to
     * AppConstants.REQUEST_POLICE_SIGNUP. The reply must be JSON with a status field: only exactly
     * success registers the client, and any other status shows the server's msg.
     */
    private void requestPoliceSignup() {
        progressDilog.show();
        AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();//Instantiate an AsyncHttpClient
        RequestParams params = new RequestParams();
        params.add("client_id", currentClient.getId());
        params.add("udid", mySharedPreference.receiveToken());
        params.add("source", "Android");


        logger.p("----**client id:" + currentClient.getId());
        logger.p("----**token:" + mySharedPreference.receiveToken());
        logger.p("----**Source:Android");

        mAsyncHttpClient.post(AppConstants.REQUEST_POLICE_SIGNUP, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                logger.p("----**register token : " + response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.getString("status").equals("success")) {
                        logger.t(UniversitySelectionActivity.this, responseObj.getString("msg"));
                        // Each preference is written with its own apply. The port goes through
                        // Integer.parseInt, so a non-numeric port throws into the catch after
                        // is_configure, client_id, host and client id are already stored. The user
                        // then sees the generic error instead of reaching HomeActivity.
                        prefs.edit().putBoolean("is_configure", true).apply();
                        prefs.edit().putString("client_id", currentClient.getId()).apply();
                        mySharedPreference.saveClientId(currentClient.getId());
                        mySharedPreference.saveHost(currentClient.getHostedServer());
                        mySharedPreference.savePort(Integer.parseInt(currentClient.getPort()));
                        mySharedPreference.savePoliceId(responseObj.getString("policeid"));
                        mySharedPreference.saveServerClientId(currentClient.getServerclientid());
                        prefs.edit().putString("client_name", currentClient.getName()).apply();
                        prefs.edit().putString("client_server", currentClient.getHostedServer()).apply();
                        prefs.edit().putString("client_port", currentClient.getPort()).apply();


                        // No task flags are set, but finish() removes this screen, so Back from
                        // HomeActivity does not come back here.
                        Intent intent = new Intent(UniversitySelectionActivity.this, HomeActivity.class);

                        startActivity(intent);
                        finish();
                    } else {
                        Util.dialogForMessage(UniversitySelectionActivity.this, responseObj.getString("msg"));
                    }
                } catch (Exception e) {
                    System.out.println("----**Wrong json object");
                    Util.dialogForMessage(UniversitySelectionActivity.this, getResources().getString(R.string.http_error_msg));
                }
                progressDilog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDilog.dismiss();
                logger.p("----**" + statusCode);
                // On failure the notify-token flag in MySharedPreference is set to false before
                // the alert appears.
                mySharedPreference.saveNotifyToken(false);
                util.alertMessageWithTitle("Oops", "Network error.." + statusCode);
            }
        });

    }

    /**
     * Builds the secret-code dialog without showing it; the caller shows it. Besides returning the
     * dialog, it assigns the btSend, progressSecurityCode and tvError fields that
     * onReceiveUniqueCode updates. setCancelable(false) means Back and taps outside do not close
     * it.
     */
    private AlertDialog alertWithCustomLayout(Activity activity, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dilog_secret_code, null);
        final EditText etCode = convertView.findViewById(R.id.etCode);
        // Input is capped at six characters; shorter non-empty codes are still sent.
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        btSend = convertView.findViewById(R.id.btSend);
        progressSecurityCode = convertView.findViewById(R.id.progressBar);
        tvError = convertView.findViewById(R.id.tvError);

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each send clears the previous error. The check runs asynchronously, and Send
                // stays unclickable with the progress bar visible until onReceiveUniqueCode resets
                // them, which stops further taps while a check is pending.
                if(tvError != null) tvError.setText("");

                if (etCode.getText().toString().equals(""))
                    Toast.makeText(UniversitySelectionActivity.this, "Please enter unique code.", Toast.LENGTH_SHORT).show();
                else {
                    if (util.isConnectingToInternet()) {
                        requestUniqeCode.requestAsync(etCode.getText().toString());
                        btSend.setClickable(false);
                        progressSecurityCode.setVisibility(View.VISIBLE);

                    } else {
                        Util.dialogForMessage(UniversitySelectionActivity.this, getResources().getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        builder.setCancelable(false);
        builder.setView(convertView);

        return builder.create();
    }

    @Override
    public void onReceiveUniqueCode(boolean isServerOK, String response) {
        btSend.setClickable(true);
        progressSecurityCode.setVisibility(View.GONE);
        if (!isServerOK) {
            Toast.makeText(UniversitySelectionActivity.this, "Server side error:", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.getString("status").equals("success")) {
                    dilog.dismiss();
                    Toast.makeText(UniversitySelectionActivity.this, responseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }else{
                    progressSecurityCode.setVisibility(View.GONE);
                    tvError.setText("Wrong security code");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(UniversitySelectionActivity.this, "Server side error:", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
