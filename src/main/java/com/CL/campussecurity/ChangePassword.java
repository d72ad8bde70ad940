/*
 * Screen where a signed-in user changes their password. It checks the three fields in a fixed
 * order and shows only the first failure. If all checks pass and the device is online, it sends
 * the stored client id, email and unique id with the typed passwords through Retrofit. The reply
 * status decides what comes next: "success" goes to LoginActivity, "force" goes to SecurityCode,
 * and "error" shows the server message. The isFromLogin extra hides the back icon and changes what
 * the system back key does.
 */
package com.CL.campussecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.API;
import com.CL.campussecurity.pushservices.MySharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    TextView edtConfirmPass, edtOldPassword, edtNewPass, tvChangePassword;
    ImageView ivBackLogin;
    Util objUtil;
    SharedPreferences spf;
    ProgressDialog progressChangePass;
    API objApi;
    /**
     * Read once in init from the launching intent; it is false when the extra is absent.
     */
    boolean isFromLogin;
    MySharedPreference pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    void init() {

        isFromLogin = getIntent().getBooleanExtra(AppConstants.isFromLogin, false);
        edtConfirmPass = findViewById(R.id.edtConfirmPass);
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPass = findViewById(R.id.edtNewPass);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        ivBackLogin = findViewById(R.id.ivBackLogin);

        // Builds the Retrofit API for this screen.
        objApi = new CampusSecurity().networkCall(ChangePassword.this);

        // The SPF preference file supplies the client id, email and unique id for the request.
        spf = getSharedPreferences(AppConstants.SPF, MODE_PRIVATE);
        pref = new MySharedPreference(this);
        objUtil = new Util(ChangePassword.this);
        progressChangePass = new ProgressDialog(ChangePassword.this);
        progressChangePass.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot close it while a request runs; both callbacks dismiss
        // it.
        progressChangePass.setCancelable(false);

        tvChangePassword.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);

        // The keyboard's Done action on the confirm field runs the same checks as the button.
        // Returning true consumes only that action; other actions get the default handling.
        edtConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ChangePasswordProcess();
                    handled = true;
                }
                return handled;
            }
        });


        // When opened from login there is no back icon, so the user cannot go to the profile
        // screen without changing the password.
        if (isFromLogin) {
            ivBackLogin.setVisibility(View.GONE);
        } else {
            ivBackLogin.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvChangePassword: //Change password
                ChangePasswordProcess();
                break;

            case R.id.ivBackLogin:
                // The back icon replaces this screen with ProfileActivity rather than just closing
                // it.
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure. For example, with old empty and new
     * equal to confirm, only the empty-password message appears. The special-symbol check runs on
     * the new password only; confirm is covered because it must equal new by the next check. A new
     * password equal to the old one is rejected last. The empty checks compare with "", so
     * whitespace-only text reaches validate.
     */
    void ChangePasswordProcess() {

        if (edtOldPassword.getText().toString().equals("")) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.empty_pass));
        } else if (edtNewPass.getText().toString().equals("")) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.empty_new_pass));
        } else if (edtConfirmPass.getText().toString().equals("")) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.empty_pass_confirm));
        } else if (!objUtil.validate(edtNewPass.getText().toString())) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validate(edtConfirmPass.getText().toString())) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.enter_valid_password));
        } else if (!objUtil.validateSpecialChar(edtNewPass.getText().toString())) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.enter_valid_symbols));
        } else if (!edtNewPass.getText().toString().equals(edtConfirmPass.getText().toString())) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.password_is_not_match));
        } else if (edtNewPass.getText().toString().equals(edtOldPassword.getText().toString())) {
            Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.password_not_same));
        } else {
            // The connectivity check comes only after every field check passes.
            if (Util.isInternetAvailable(ChangePassword.this)) {
                ChangePassAPI();
            } else {
                Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.no_internet_connection));
            }
        }

    }

    void ChangePassAPI() {
        // Shown before the request is queued, so the screen is blocked until a callback dismisses
        // it.
        progressChangePass.show();

        // Arguments in order: client id, email, old, new, confirm, unique id. A missing preference
        // is sent as an empty string.
        objApi.ChangePassAPI(spf.getString(AppConstants.iClientId, ""),
                spf.getString(AppConstants.vEmail, ""),
                edtOldPassword.getText().toString(),
                edtNewPass.getText().toString(),
                edtConfirmPass.getText().toString(),
                spf.getString(AppConstants.vUniqueId, "")).enqueue(new Callback<com.CL.campussecurity.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.campussecurity.pojo.ChangePassword> call, Response<com.CL.campussecurity.pojo.ChangePassword> response) {
                // The body is read only on HTTP 200; other codes go to the else branch.
                if (response.code() == 200) {
                    com.CL.campussecurity.pojo.ChangePassword objChangePassword = response.body();
                    if (objChangePassword.getStatus().equals("success")) {
                        Util.dialogNavigate(ChangePassword.this, objChangePassword.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                startActivity(new Intent(ChangePassword.this, LoginActivity.class));
                                // The activity passed back by dialogNavigate is finished after
                                // LoginActivity starts, so back does not return here.
                                activity.finish();
                            }

                        });
                    } else if (objChangePassword.getStatus().equals("error")) {
                        Util.dialogForMessage(ChangePassword.this, objChangePassword.getMsg());
                    } else if (objChangePassword.getStatus().equals("force")) {
                        Util.dialogNavigate(ChangePassword.this, objChangePassword.getMsg(), new Util.Navigate() {
                            @Override
                            public void navigate(Activity activity) {
                                startActivity(new Intent(ChangePassword.this, SecurityCode.class));
                                activity.finish();
                            }

                        });
                    } else {
                        // A 200 reply with any status other than the three above shows the generic
                        // HTTP error text.
                        Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.http_error_msg));
                    }

                } else {
                    // Logs the code and error body, then passes both to Util.responseHandle to
                    // show the response.
                    Util.addLog("Sing API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(ChangePassword.this, response.code(), response.errorBody());
                }

                // Reached after every 200 and non-200 branch; isShowing guards against dismissing
                // twice.
                if (progressChangePass.isShowing()) {
                    progressChangePass.dismiss();
                }

            }

            @Override
            public void onFailure(Call<com.CL.campussecurity.pojo.ChangePassword> call, Throwable t) {
                // Runs when no response arrives; the dialog is closed before the error message is
                // shown.
                if (progressChangePass.isShowing()) {
                    progressChangePass.dismiss();
                }
                Util.dialogForMessage(ChangePassword.this, getResources().getString(R.string.http_error_msg));
            }
        });

    }

    /**
     * super.onBackPressed performs the default back handling first. Only when the screen was not
     * opened from login is ProfileActivity also started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isFromLogin){
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        }

    }
}
