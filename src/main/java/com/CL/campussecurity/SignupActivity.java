/*
 * Registers a new account in two round trips to the same sign-up endpoint. signUpProcess checks
 * the form fields one at a time and, once they all pass, calls SignupAPI with isFirsttime true and
 * an empty code; a success reply opens the code dialog built by dialog_otp. Confirming that dialog
 * calls SignupAPI again with isFirsttime false and the typed code. A success reply then stores the
 * returned profile and server details in the "spf" preferences, sets isLogin, and opens
 * HomeActivity as a fresh task. The views, the shared progress dialog and the preference handles
 * are set up once in init and reused by both calls.
 */
package com.CL.campussecurity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.API;
import com.CL.campussecurity.pojo.SignUpMaster;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {
    TextInputEditText edtFirstName, edtLastName, edtEmail, edtphone, edtPassword, edtConfirmPassword;
    ImageView ivBackLogin;
    TextView ivSignUp;
    Util objUtil;
    ProgressDialog progressSignup;
    /**
     * Built in init and used only to stamp each sign-up request with the device's local time.
     */
    SimpleDateFormat sdf;
    API objApi;
    /**
     * spf is the "spf" preferences file: client_id is read from it, and the profile and the
     * isLogin flag that SplashActivity checks are written to it.
     */
    SharedPreferences spf, spf_login;
    MySharedPreference pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in
     * activity_signup. The progress dialog cannot be cancelled, so the user cannot dismiss it
     * while a request is running.
     */
    void init() {
        ivBackLogin = findViewById(R.id.ivBackLogin);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtEmail = findViewById(R.id.edtEmail);
        edtphone = findViewById(R.id.edtphone);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        ivSignUp = findViewById(R.id.ivSignUp);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        objApi = new CampusSecurity().networkCall(this);
        spf = getSharedPreferences("spf", MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(this);

        progressSignup = new ProgressDialog(this);
        progressSignup.setMessage(getResources().getString(R.string.loading));
        progressSignup.setCancelable(false);

        //Actions
        ivBackLogin.setOnClickListener(this);
        // Pressing the keyboard Done action on the last field submits the form just like the
        // sign-up button. Returning false for any other action leaves it to the default handling.
        edtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    signUpProcess();
                }
                return handled;
            }
        });
        ivSignUp.setOnClickListener(this);
    }

    /**
     * Each branch tests one condition and stops at the first failure, so the user sees one message
     * at a time. The empty checks come first, with email ahead of the name fields. Then come the
     * email format, the two Util password checks, the match between password and confirmation, and
     * connectivity. Only when every check passes does the first request go out, with an empty
     * code.
     */
    void signUpProcess() {
        if (edtEmail.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_email));
        } else if (edtFirstName.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_first_name));
        } else if (edtLastName.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_last_name));
        } else if (edtphone.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_phone_number));
        } else if (edtPassword.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass));
        } else if (edtConfirmPassword.getText().toString().equals("")) {
            Util.dialogForMessage(this, getResources().getString(R.string.empty_pass_confirm));
        } else if (!Util.isEmailValid(edtEmail.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.invalid_email));
        } else if (!objUtil.validate(edtPassword.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validateSpecialChar(edtPassword.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.enter_valid_symbols));
        } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
            Util.dialogForMessage(this, getResources().getString(R.string.match_password));
        } else if (!Util.isInternetAvailable(this)) {
            Util.dialogForMessage(this, getResources().getString(R.string.no_internet_connection));
        } else {
            SignupAPI(true, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns to LoginActivity, and finish() removes this screen so it is not left
            // behind LoginActivity.
            case R.id.ivBackLogin:
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.ivSignUp:
                signUpProcess();
                break;
        }
    }

    /**
     * isFirsttime decides what a success reply does: true opens the code dialog, false completes
     * registration. The same form values are sent both times, and otp fills two request
     * parameters, both empty on the first call. The timestamp is local time as yyyy-MM-dd HH:mm:ss
     * with no zone, taken from the phone's clock.
     */
    void SignupAPI(final boolean isFirsttime, final String otp) {
        String TimeStamp = sdf.format(new Date());
        progressSignup.show();
        // client_id falls back to an empty string when "spf" holds none. The push token and device
        // id come from MySharedPreference.
        objApi.SignUpRequest(spf.getString("client_id", "")
                , edtFirstName.getText().toString()
                , edtLastName.getText().toString()
                , edtphone.getText().toString()
                , edtPassword.getText().toString()
                , edtConfirmPassword.getText().toString()
                , edtEmail.getText().toString()
                , "Android"
                , pref.receiveToken()
                , pref.receiveDeviceId()
                , otp
                , otp
                , TimeStamp).enqueue(new Callback<SignUpMaster>() {
            @Override
            public void onResponse(Call<SignUpMaster> call, Response<SignUpMaster> response) {
                // Only HTTP 200 is parsed. Any other code, including other 2xx codes, shows the
                // generic HTTP error dialog.
                if (response.code() == 200) {
                    SignUpMaster obj = response.body();
                    // A status of "success" either moves on to the code dialog or finishes
                    // sign-up. "error" shows the server's msg, and any other status goes to
                    // Util.responseHandle with code 200 and the error body.
                    if (obj.getStatus().toString().equals("success")) {
                        if (isFirsttime) {
                            dialog_otp(obj.getOTP());
                        } else {
                            // isLogin is written in its own apply before the profile editor runs.
                            // SplashActivity reads it to send later launches straight to
                            // HomeActivity.
                            spf.edit().putBoolean("isLogin", true).apply();
                            SharedPreferences.Editor editor = spf.edit();
                            Log.i("CampusSecurity", obj.toString());
                            // The returned police id is stored in MySharedPreference and also
                            // under both the iStudentId and iPoliceId keys of "spf".
                            pref.savePoliceId(obj.getiPoliceId());
                            editor.putString("iStudentId", obj.getiPoliceId());
                            editor.putString("iPoliceId", obj.getiPoliceId());
                            editor.putString("vUniqueId", obj.getVUniqueId());
                            editor.putString("vUniqueId", obj.getVUniqueId());
                            editor.putString("vFirstName", obj.getVFirstName());
                            editor.putString("vLastName", obj.getVLastName());
                            editor.putString("vPhone", obj.getVPhone());
                            editor.putString("vEmail", obj.getVEmail());
                            // The reply also carries the host, port, server client id and client
                            // name, each stored as a string under its own key.
                            editor.putString("hosted_server", obj.getHostedServer());
                            editor.putString("port", obj.getPort());
                            editor.putString("ServerClientID", obj.getServerClientID());
                            editor.putString("ClientName", obj.getClientName());
                            editor.apply();
                            Toast.makeText(SignupActivity.this, obj.getMsg().toString(), Toast.LENGTH_LONG).show();
                            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                            // from HomeActivity cannot return to sign-up or login.
                            startActivity(new Intent(SignupActivity.this, HomeActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                            Util.addLog("Security API Status :1");
                        }
                    } else if (obj.getStatus().toString().equals("error")) {
                        Util.addLog("Signup API Status :0");
                        Util.dialogForMessage(SignupActivity.this, obj.getMsg());
                    } else {
                        Util.addLog("Sing API Code: " + response.code() + " Error Msg: " + response.errorBody());
                        objUtil.responseHandle(SignupActivity.this, response.code(), response.errorBody());
                    }
                    // The progress dialog is closed after every branch of a 200 reply, including
                    // after finish() on the final step.
                    if (progressSignup.isShowing()) {
                        progressSignup.dismiss();
                    }
                } else {
                    Util.dialogForMessage(SignupActivity.this, getResources().getString(R.string.http_error_msg));
                    if (progressSignup.isShowing()) {
                        progressSignup.dismiss();
                    }
                }
            }


            @Override
            public void onFailure(Call<SignUpMaster> call, Throwable t) {
                if (progressSignup.isShowing()) {
                    progressSignup.dismiss();
                }
                Util.dialogForMessage(SignupActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Builds a new dialog on every call, so each success of the first request shows a fresh one.
     * Any exception while building or showing it is only printed, and then no dialog appears.
     */
    void dialog_otp(final String otp) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(R.layout.custom_dialog_otp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final OtpEditText edtOtp = dialog.findViewById(R.id.et_otp);
            final TextView tvVerify = dialog.findViewById(R.id.tvVerify);
            TextView tvCancel = dialog.findViewById(R.id.tvCancle);
            tvVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Verify accepts only exactly six characters, checks the email field again and
                    // requires a connection. Only then does it close the dialog and send the
                    // second request with the typed code.
                    if (edtOtp.getText().toString().equals("")) {
                        Toast.makeText(SignupActivity.this, getResources().getString(R.string.empty_opt), Toast.LENGTH_SHORT).show();
                    } else if (!(edtOtp.getText().length() == 6)) {
                        Toast.makeText(SignupActivity.this, getResources().getString(R.string.opt_length), Toast.LENGTH_SHORT).show();
                    } else if (!Util.isEmailValid(edtEmail.getText().toString())) {
                        Toast.makeText(SignupActivity.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    } else if (Util.isInternetAvailable(SignupActivity.this)) {
                        dialog.dismiss();
                        // The server checks the code that was typed; it no longer sends its own.
                        SignupAPI(false, edtOtp.getText().toString());
                    } else {
                        Toast.makeText(SignupActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. The form stays filled, and the sign-up button
                    // starts the whole flow again with a new first request.
                    dialog.dismiss();
                }
            });
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // The size comes from the activity's visible frame. For a 1080 by 1920 frame the
            // dialog is 972 by 1536 pixels (90% of the width, 80% of the height), truncated to
            // int.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.8f));
            if (window != null) {
                // Dimming was cleared when the dialog was created and is added back here at half
                // strength once the size is set.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setDimAmount(0.5f);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
