/*
 * Drives the sign-in screen: it validates an email and password, sends them with a client id, push
 * token and device id through the Retrofit API, and on success stores the returned profile in the
 * "spf" preferences and opens either the home screen or a forced password change. onStart must
 * settle READ_PHONE_STATE first, because loginProcess refuses to contact the server until
 * isPermissionGranted is true, set either there or in onRequestPermissionsResult. getIMEINumber
 * writes a device identifier into "spf" whenever the permission is known to be granted. A
 * remember-me checkbox keeps its flag and an email in "spf_login", which init reads back to
 * prefill the username, and a forgot-password dialog uses a second call that shares the same
 * progress dialog.
 */
package com.CL.campussecurity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.CL.campussecurity.Networking.API;
import com.CL.campussecurity.pojo.LoginMaster;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    TextInputEditText edtUsername, edtPassword;
    TextView ivLogin;
    CheckBox cbRemberMe;
    ImageView ivBackLogin;
    TextView tvForgotPassword, tvSignup;

    /**
     * Retrofit service built in init; both the login and forgot-password requests go through it.
     */
    API objApi;
    /**
     * Session store: client ids are read from it before requests, the profile and the isLogin flag
     * are written after a successful login, and getIMEINumber writes device_id here.
     */
    SharedPreferences spf;
    /**
     * Kept apart from spf and holds only the isRemember flag and the email used to prefill the
     * username field.
     */
    SharedPreferences spf_login;
    /**
     * One non-cancelable loading dialog shared by both network calls; every response and failure
     * path dismisses it if it is still showing.
     */
    ProgressDialog progressLogin;
    MySharedPreference pref;
    String DEVICE_ID;
    Util objUtil;
    boolean isAllPermissionGranted;
    /**
     * Request code for the permission prompt; onRequestPermissionsResult matches it.
     */
    private static final int PERMISSION_ALL = 1;
    private String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Gate checked by loginProcess; it becomes true only when READ_PHONE_STATE is granted or the
     * SDK is below M, so after a denial a login attempt shows a toast instead of calling the
     * server.
     */
    boolean isPermissionGranted = false;
    /**
     * Read once at the end of init from spf_login and used only to decide whether to prefill the
     * form.
     */
    boolean isRemeber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    void init() {
        edtUsername = findViewById(R.id.edtUsername);
        edtPassword = findViewById(R.id.edtPassword);
        ivLogin = findViewById(R.id.ivLogin);
        cbRemberMe = findViewById(R.id.cbRemberMe);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvSignup = findViewById(R.id.tvSignup);
        ivBackLogin = findViewById(R.id.ivBackLogin);
        cbRemberMe = findViewById(R.id.cbRemberMe);
        // Created before any listener is attached, so a click can never reach a null objApi.
        objApi = new CampusSecurity().networkCall(this);
        spf = getSharedPreferences("spf", MODE_PRIVATE);
        spf_login = getSharedPreferences("spf_login", MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(this);
        Util.hideKeyboard(this);
        tvSignup.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);
        progressLogin = new ProgressDialog(this);
        progressLogin.setMessage(getResources().getString(R.string.loading));
        progressLogin.setCancelable(false);

        // Pressing Done on the password keyboard submits exactly like the login button; returning
        // false for other actions leaves their default handling in place.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    loginProcess();
                }
                return handled;
            }
        });
        // Attached before the saved state is restored below, so setChecked(true) also fires this
        // listener and simply rewrites isRemember as true. Unchecking removes the stored vEmail,
        // so the next launch shows an empty username.
        cbRemberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = spf_login.edit();
                if (isChecked) {
                    editor.putBoolean("isRemember", true).apply();
                } else {
                    editor.putBoolean("isRemember", false);
                    editor.remove("vEmail");
                    editor.apply();
                }
            }
        });
        // vEmail in spf_login is written after every successful login whatever the checkbox says;
        // this flag only decides whether init shows it.
        isRemeber = spf_login.getBoolean("isRemember", false);
        if (isRemeber) {
            // The default "" means a missing email leaves the field empty rather than failing.
            edtUsername.setText(spf_login.getString("vEmail", "").toString());
            cbRemberMe.setChecked(true);
        }


    }

    /**
     * Runs on every start, including returning from the settings screen, so the device id is
     * re-read each time the permission is already held. Below M permissions are granted at
     * install, so that branch treats them as granted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Util.hasPermissions(LoginActivity.this, PERMISSIONS)) {
                requestPermissions();
            } else {
                isPermissionGranted = true;
                getIMEINumber(LoginActivity.this);
            }
        } else {
            isPermissionGranted = true;
            getIMEINumber(LoginActivity.this);
        }
    }

    /**
     * If the user denied before, a snackbar explains why and asks again only when its action is
     * tapped; otherwise the system prompt appears at once. Both paths end in
     * startPhoneStatePermissionRequest, which asks for the PERMISSIONS array.
     */
    private void requestPermissions() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            Log.i("CampusSecurity", "Displaying permission rationale to provide additional context.");
            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startPhoneStatePermissionRequest();
                        }
                    });
        } else {
            Log.i("CampusSecurity", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            startPhoneStatePermissionRequest();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the message until its action is tapped or it is swiped away; it is
     * anchored to the activity's content root.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * The answer arrives asynchronously in onRequestPermissionsResult with request code
     * PERMISSION_ALL.
     */
    private void startPhoneStatePermissionRequest() {
        ActivityCompat.requestPermissions(LoginActivity.this,
                PERMISSIONS,
                PERMISSION_ALL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLogin:
                loginProcess();
                break;

            case R.id.tvSignup:
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));

                break;

            case R.id.tvForgotPassword:
                dialog_forgot_password();
                break;

            // The back icon replaces this screen with SecurityCode, the same as the system back
            // path when no settings restart is pending.
            case R.id.ivBackLogin:
                startActivity(new Intent(LoginActivity.this, SecurityCode.class));
                finish();
                break;
        }
    }

    /**
     * loginProcess only validates and gates; LoginAPI performs the request. Checks run in
     * order and stop at the first failure: both fields empty gives one combined message, for
     * example an empty email with password "x" gives empty_email, the email format is checked only
     * once both are filled, and permission comes before the connectivity check.
     */
    void loginProcess() {
        if (edtUsername.getText().toString().equals("") && edtPassword.getText().toString().equals("")) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.empty_user_pass));
        } else if (edtUsername.getText().toString().equals("")) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.empty_email));
        } else if (edtPassword.getText().toString().equals("")) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.empty_pass));
        } else if (!Util.isEmailValid(edtUsername.getText().toString())) {
            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.invalid_email));
        } else if (!isPermissionGranted) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.permission_short_msg), Toast.LENGTH_SHORT).show();
        } else {
            if (Util.isInternetAvailable(LoginActivity.this)) {
                LoginAPI();
            } else {
                Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.no_internet_connection));
            }
        }

    }

    /**
     * Everything is built inside the try, so a missing view or window problem is only logged and
     * no dialog appears.
     */
    void dialog_forgot_password() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Clearing FLAG_DIM_BEHIND leaves the login screen undimmed behind the transparent
            // dialog background.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(R.layout.custom_dialog_forgot_password);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final EditText edtEmail = dialog.findViewById(R.id.edtEmail);
            TextView tvForgotPassword = dialog.findViewById(R.id.tvForgotPassword);
            // Html.fromHtml lets the string resource carry markup that renders in the title.
            tvForgotPassword.setText(Html.fromHtml(getResources().getString(R.string.forgot_password)));
            ImageView btnCancelMap = dialog.findViewById(R.id.btn_cancel_map);
            Button btnOk = dialog.findViewById(R.id.btnOk);

            btnCancelMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation errors appear inline on the field and the dialog stays open for
                    // correction.
                    if (edtEmail.getText().toString().equals("")) {
                        edtEmail.setError(getResources().getString(R.string.empty_email));
                    } else if (!Util.isEmailValid(edtEmail.getText().toString())) {
                        edtEmail.setError(getResources().getString(R.string.invalid_email));
                    } else {
                        if (Util.isInternetAvailable(LoginActivity.this)) {
                            // ForgotPasswordAPI dismisses the dialog itself once the server
                            // answers or the call fails.
                            ForgotPasswordAPI(edtEmail.getText().toString(), dialog);
                        } else {
                            Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.no_internet_connection));
                        }

                    }

                }
            });
            // Sizes the dialog from the activity's visible frame at 90% width and 80% height; for
            // example a 1080x2000 frame gives 972x1600 pixels.
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.8f));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the email with the "iClientId" value from spf, default "". On HTTP 200 the dialog is
     * closed before the status is read, and a status other than success or error shows nothing.
     * Any other code keeps the dialog open and passes the code and error body to responseHandle.
     */
    void ForgotPasswordAPI(String email, final Dialog dialog) {
        progressLogin.show();
        objApi.ForgotPasswordApi(email, spf.getString("iClientId", "")).enqueue(new Callback<com.CL.campussecurity.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.campussecurity.pojo.ChangePassword> call, Response<com.CL.campussecurity.pojo.ChangePassword> response) {
                if (response.code() == 200) {
                    dialog.dismiss();
                    com.CL.campussecurity.pojo.ChangePassword objPass = response.body();
                    if (objPass.getStatus().toString().equals("success")) {
                        Util.dialogForMessage(LoginActivity.this, objPass.getMsg());
                    } else if (objPass.getStatus().toString().equals("error")) {
                        Util.addLog("Security API Status :0");
                        Util.dialogForMessage(LoginActivity.this, objPass.getMsg());
                    }
                } else {
                    Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(LoginActivity.this, response.code(), response.errorBody());
                }
                // Runs after every branch of onResponse, so the loader never stays up after an
                // answer.
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
            }

            @Override
            public void onFailure(Call<com.CL.campussecurity.pojo.ChangePassword> call, Throwable t) {
                // A network failure closes the form as well, so the user must reopen it to retry.
                dialog.dismiss();
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
                Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }

    /**
     * Reads "client_id" from spf and sends the password, the typed username, the platform string
     * "Android", and the push token and device id stored in MySharedPreference.
     */
    void LoginAPI() {
        progressLogin.show();
        String clientId = spf.getString("client_id", "");
        objApi.LoginRequest(clientId, edtPassword.getText().toString(), edtUsername.getText().toString(), "Android",
                pref.receiveToken(), pref.receiveDeviceId()).enqueue(new Callback<LoginMaster>() {
            @Override
            public void onResponse(Call<LoginMaster> call, Response<LoginMaster> response) {
                if (response.code() == 200) {
                    LoginMaster objStatus = response.body();
                    if (objStatus.getStatus().toString().equals("success")) {
                        // Profile fields are batched on this editor and applied together at the
                        // end, while the two separate edits above and below it apply on their own;
                        // all of them are asynchronous.
                        SharedPreferences.Editor editor = spf.edit();
                        Log.i("CampusSecurity", objStatus.toString());
                        pref.savePoliceId(objStatus.getiPoliceId());
                        // Keeps the address the user typed, separate from the vEmail the server
                        // returns.
                        spf.edit().putString("email", edtUsername.getText().toString()).apply();
                        spf_login.edit().putString("vEmail", objStatus.getVEmail()).apply();
                        // iStudentId and iPoliceId both receive getiPoliceId.
                        editor.putString("iStudentId", objStatus.getiPoliceId());
                        editor.putString("iPoliceId", objStatus.getiPoliceId());
                        editor.putString("vUniqueId", objStatus.getVUniqueId());
                        editor.putString("vFirstName", objStatus.getVFirstName());
                        editor.putString("vLastName", objStatus.getVLastName());
                        editor.putString("vPhone", objStatus.getVPhone());
                        editor.putString("vEmail", objStatus.getVEmail());
                        editor.putString("hosted_server", objStatus.getHostedServer());
                        editor.putString("port", objStatus.getPort());
                        editor.putString("ServerClientID", objStatus.getServerClientID());
                        editor.putString("ClientName", objStatus.getClientName());
                        editor.apply();

                        // A change-password flag of "0" marks the session as logged in and opens
                        // HomeActivity. "1" opens ChangePassword with isFromLogin and leaves
                        // isLogin unset. Both clear the task, so back cannot return to this
                        // screen. Any other value leaves the user here with the profile saved and
                        // no message.
                        if (objStatus.getChangePassword().equals("0")) {
                            spf.edit().putBoolean("isLogin", true).apply();
                            Intent objIntent = new Intent(LoginActivity.this, HomeActivity.class);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(objIntent);
                            finish();
                            Util.addLog("Security API Status :1");
                        } else if (objStatus.getChangePassword().equals("1")) {
                            Intent objIntent = new Intent(LoginActivity.this, ChangePassword.class);
                            objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            objIntent.putExtra("isFromLogin", true);
                            startActivity(objIntent);
                            finish();
                        }
                        // Logged on every success status, whichever screen was opened.
                        Util.addLog("Security API Status :1");
                    } else if (objStatus.getStatus().toString().equals("error")) {
                        Util.addLog("Security API Status :0");
                        Util.dialogForMessage(LoginActivity.this, objStatus.getMsg());
                    }
                } else {
                    // Non-200 codes are passed with their error body to responseHandle.
                    Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(LoginActivity.this, response.code(), response.errorBody());
                }
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
            }

            @Override
            public void onFailure(Call<LoginMaster> call, Throwable t) {
                if (progressLogin.isShowing()) {
                    progressLogin.dismiss();
                }
                Util.dialogForMessage(LoginActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }

    /**
     * Only the first result is inspected because just one permission is requested. On a denial the
     * snackbar's action opens this package's system app-details page so the user can grant it
     * manually.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_ALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEINumber(LoginActivity.this);
                    isPermissionGranted = true;
                } else {
                    showSnackbar(R.string.permission_denied_explanation, R.string.setting,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            "com.CL.campussecurity", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                }
                break;
        }
    }

    /**
     * When Util.isFromSetting is set, the activity restarts with its own intent and clears the
     * flag so this happens once; the new instance runs init and the permission check again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isFromSetting) {
            finish();
            startActivity(getIntent());
            Util.isFromSetting = false;
        }
    }

    /**
     * With the settings flag set, back restarts this screen exactly as onResume does; otherwise it
     * leaves for SecurityCode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Util.isFromSetting) {
            finish();
            startActivity(getIntent());
            Util.isFromSetting = false;
        } else {
            Intent objIntent = new Intent(LoginActivity.this, SecurityCode.class);
            startActivity(objIntent);
            finish();
        }
    }

    /**
     * Chooses the identifier by SDK: Q and above uses ANDROID_ID, O through P uses getImei, and
     * older versions use getDeviceId unless it is null or equals the zero string in the check,
     * falling back to ANDROID_ID.
     */
    public String getIMEINumber(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = tm.getImei();
                }
            } else {
                if (tm.getDeviceId() != null && !tm.getDeviceId().equals("000000000000000")) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }
            UUID objGUID = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
        } catch (Exception e) {
            // Any exception, including a null TelephonyManager, turns the result into an empty
            // string, which is still saved below.
            deviceId = "";
        }
        // Written to spf and MySharedPreference under device_id even when empty; the callers in
        // this class ignore the returned value.
        spf.edit().putString("device_id", deviceId).apply();
        pref.saveDeviceId(deviceId);
        Log.d("CampusSecurity", "IMEI:" + deviceId);
        return deviceId;
    }
}
