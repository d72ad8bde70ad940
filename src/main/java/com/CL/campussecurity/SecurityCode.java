/*
 * Handles the app's first step, entering an organisation security code. The Send button and the
 * keyboard's Done action both run the same check: an empty code or no connection shows a message;
 * otherwise the progress dialog appears and CheckUniqueCodeRequest sends the code. The result
 * comes back through onReceiveUniqueCode. On "success" it stores the client details in "spf" and
 * in MySharedPreference, saves the code in "spf_login", and opens LoginActivity; in every case it
 * closes the progress dialog. requestPoliceSignup is a separate path: it posts the client ID and
 * push token, and on success stores "policeid" and opens HomeActivity.
 */
package com.CL.campussecurity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.CheckUniqueCodeRequest;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCode extends AppCompatActivity implements CheckUniqueCodeRequest.CheckUniqueCodeRequestImpli {
   TextView tvSecurityCode;
   TextInputEditText etCode;
   Button btSend;
   /**
    * Loaded from "spf_login" in init; when true, the code field is prefilled with the saved
    * security code.
    */
   boolean isRemeber = false;
   ImageView ivBGSCode;
   Logger log;
   private MySharedPreference mySharedPreference;
   Util objUtil;
   private CheckUniqueCodeRequest requestUniqeCode;
   ProgressDialog progressSecurityCode;
   /**
    * Kept in a separate file from "spf", so ProfileActivity clearing "spf" on logout does not
    * erase the remembered code.
    */
   SharedPreferences spf_login;
   SharedPreferences spf;

   TelephonyManager telephonyManager;
   String deviceId;
   private static final int PERMISSION_ALL = 2;
   boolean isPermissionGranted = false;
   String langCode;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activtiy_security_code);
      init();
   }

   void init() {

      // Runs first, so device and app version details are logged before any request is made.
      LogDeviceinfo();

      objUtil = new Util(this);
      log = new Logger(AppConstants.isDebugable);
      requestUniqeCode = new CheckUniqueCodeRequest(this, this);
      spf = getSharedPreferences("spf", MODE_PRIVATE);
      spf_login = getSharedPreferences("spf_login", MODE_PRIVATE);
      mySharedPreference=new MySharedPreference(this);

      Util.hideKeyboard(SecurityCode.this);
      etCode = findViewById(R.id.etCode);
      btSend = findViewById(R.id.btSend);
      progressSecurityCode = new ProgressDialog(this);
      progressSecurityCode.setMessage(getResources().getString(R.string.loading));
      progressSecurityCode.setCancelable(false);

      requestUniqeCode = new CheckUniqueCodeRequest(this, this);


      // Only an exactly empty string is rejected; a code made of spaces is sent as typed.
      btSend.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            if (etCode.getText().toString().equals("")) {
               Util.dialogForMessage(SecurityCode.this, "Please enter security code.");
            } else {
               if (Util.isInternetAvailable(SecurityCode.this)) {
                  progressSecurityCode.show();
                  requestUniqeCode.requestAsync(etCode.getText().toString());
               } else {
                  Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.no_internet_connection));
               }
            }
         }
      });

      // Repeats the Send button's logic for the IME Done action; all other actions are ignored.
      etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

               if (etCode.getText().toString().equals("")) {
                  Util.dialogForMessage(SecurityCode.this, "Please enter security code.");
               } else {
                  if (Util.isInternetAvailable(SecurityCode.this)) {
                     progressSecurityCode.show();
                     requestUniqeCode.requestAsync(etCode.getText().toString());
                  } else {
                     Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.no_internet_connection));
                  }
               }
            }

            // Returning false leaves the event unconsumed, so the keyboard also applies its
            // default handling for the action.
            return false;
         }
      });


      // Prefilling only sets the text; the user still has to trigger a send.
      isRemeber = spf_login.getBoolean("isRemember",false);
      if (isRemeber) {
         etCode.setText(spf_login.getString("security_code", ""));
      }

   }

   /**
    * Builds one log entry with manufacturer, model, API level, OS release and app version. If the
    * package lookup throws, only the exception message is logged, and the device lines are
    * skipped.
    */
   void LogDeviceinfo() {

      final String manufacturer = Build.MANUFACTURER;
      final String model = Build.MODEL;
      final String osVersion = Build.VERSION.RELEASE;
      final int api = Build.VERSION.SDK_INT;
      String versionName = "";
      int versionCode = 0;
      try {
         PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
         versionName = packageInfo.versionName;
         versionCode = packageInfo.versionCode;


         Util.addLog(" \n Manufacturer: " + manufacturer + "\n Model: " + model + "\n API :" + api + "\n OS Version: " + osVersion + "\n App Version name: " + versionName + " \n App Version Code: " + versionCode);

      } catch (Exception e) {
         Util.addLog("***************** " + e.getMessage() + "********************");
      }
   }


   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Called by CheckUniqueCodeRequest after requestAsync, and it requires the progress dialog to
    * have been shown by the send path. The response is parsed as JSON, and only status "success"
    * stores data.
    */
   @Override
   public void onReceiveUniqueCode(boolean status, String response) {


      try {
         JSONObject jsonObject = new JSONObject(response);
         if (jsonObject.getString("status").equals("success")) {

            SharedPreferences.Editor editor = spf.edit();
            JSONObject dataJsonObject =jsonObject.getJSONObject("data");

            log.p(jsonObject.toString());
            Log.i("CampusSecurity",jsonObject.toString());

            // Written and applied before the other keys are read. A missing data key therefore
            // leaves "spf" unchanged, but the code is still kept in "spf_login".
            spf_login.edit().putString("security_code", etCode.getText().toString()).apply();
            editor.putBoolean("is_security_code", true);
            editor.putString("security_code", etCode.getText().toString());
            // ClientID is written under both "client_id" and "iClientId"; ProfileActivity reads
            // "iClientId" when logging out.
            editor.putString("client_id",dataJsonObject.getString("ClientID"));
            editor.putString("iClientId",dataJsonObject.getString("ClientID"));
            editor.putString("client_name",dataJsonObject.getString("ClientName"));
            editor.putString("contact1",dataJsonObject.getString("Contact1"));
            editor.putString("client_server",dataJsonObject.getString("HostedServer"));
            // Port arrives as a string and is parsed to an int, so "8080" is stored as 8080.
            editor.putInt("client_port",Integer.parseInt(dataJsonObject.getString("Port")));
            editor.putString("server_client_id",dataJsonObject.getString("ServerClientID"));

            editor.apply();
            Util.hideKeyboard(SecurityCode.this);


            // The same client ID, host, port and server client ID are copied into
            // MySharedPreference for the networking layer.
            mySharedPreference.saveClientId(dataJsonObject.getString("ClientID"));
            mySharedPreference.saveHost(dataJsonObject.getString("HostedServer"));
            mySharedPreference.savePort(Integer.parseInt(dataJsonObject.getString("Port")));
            mySharedPreference.saveServerClientId(dataJsonObject.getString("ServerClientID"));

            startActivity(new Intent(SecurityCode.this, LoginActivity.class));
            finish();

         } else {
            // For any non-success status, the server's "msg" text is shown to the user.
            Util.dialogForMessage(SecurityCode.this, response.toString().equals("*") ? getResources().getString(R.string.http_error_msg) : jsonObject.getString("msg"));
         }
      } catch (JSONException e) {
         e.printStackTrace();
         Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.http_error_msg));
      }

      // Sits after the try/catch, so the dialog is closed on success, on error status and on a
      // JSON parse failure.
      if (progressSecurityCode.isShowing())
         progressSecurityCode.dismiss();
   }

   /**
    * Stops early if the device is offline. It then checks the push token: a null token shows a
    * connectivity alert and returns, while an empty token or client ID shows a separate alert.
    */
   void callSignupAPI(String client_id) {
      if (objUtil.isConnectingToInternet()) {

         log.p("----**token:" + mySharedPreference.receiveToken());
         log.p("----**client id:" + client_id);

         try {
            if (mySharedPreference.receiveToken() == null) {
               log.alert(this, "Connectivity Issue.Please check your internet connection. No Notification Token Found.").show();
               return;
            }
         } catch (Exception e) {
            System.out.println("----**Network Issue Catch");
         }

         if (mySharedPreference.receiveToken().equals("") || client_id.equals("")) {
            log.alert(this, "Token or Client is empty").show();
         }
      } else {
         Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.no_internet_connection));
      }
   }

   /**
    * Posts form fields client_id, udid (the push token) and source "Android" to
    * AppConstants.REQUEST_POLICE_SIGNUP. On success it saves "policeid" in both stores, marks
    * is_security_code, and opens HomeActivity.
    */
   private void requestPoliceSignup(String client_id) {

      AsyncHttpClient httpClient = new AsyncHttpClient();
      RequestParams rp = new RequestParams();
      rp.add("client_id", client_id);
      rp.add("udid", mySharedPreference.receiveToken());
      rp.add("source", "Android");
      log.p("----**client id:" + client_id);
      log.p("----**token:" + mySharedPreference.receiveToken());
      log.p("----**Source:Android");
      httpClient.post(AppConstants.REQUEST_POLICE_SIGNUP, rp, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body bytes are decoded with the platform default charset before JSON parsing.
            String response = new String(responseBody);
            log.p("----**register token : " + response);
            try {
               JSONObject jsonObject = new JSONObject(response);
               if (jsonObject.getString("status").equals("success")) {
                  log.t(SecurityCode.this, jsonObject.getString("msg"));
                  SharedPreferences.Editor editor = spf.edit();

                  mySharedPreference.savePoliceId(jsonObject.getString("policeid"));
                  editor.putBoolean("is_security_code", true);
                  editor.putString("policeid", jsonObject.getString("policeid"));

                  editor.apply();
                  Intent i = new Intent(SecurityCode.this, HomeActivity.class);
                  startActivity(i);
                  finish();
               } else {
                  log.simpleAlertWithTitle(SecurityCode.this, "Status Error", jsonObject.optString("msg")).show();
               }
            } catch (Exception e) {
               System.out.println("----**Wrong json object");
            }

            progressSecurityCode.dismiss();
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            progressSecurityCode.dismiss();
            log.p("----**" + statusCode);
            // After a transport failure, false is recorded through saveNotifyToken before the
            // generic error is shown.
            mySharedPreference.saveNotifyToken(false);
            Util.dialogForMessage(SecurityCode.this, getResources().getString(R.string.http_error_msg));
         }
      });
   }

   /**
    * When the static Util.isFromSetting flag is set, the activity restarts itself with its
    * original intent and then clears the flag, so only one back press triggers a restart.
    */
   @Override
   public void onBackPressed() {
      super.onBackPressed();

      if (Util.isFromSetting) {
         finish();
         startActivity(getIntent());
         Util.isFromSetting = false;
      }else{
         finish();
      }
   }
}
