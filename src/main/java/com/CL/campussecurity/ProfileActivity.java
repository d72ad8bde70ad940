/*
 * Shows the signed-in user's name, email and phone from the "spf" preferences and offers three
 * actions: change password, go back to HomeActivity, or log out. Logging out goes through a
 * confirmation dialog, then a connectivity check, then a Retrofit logout call. That call sends
 * values stored in "spf" plus the push token read at startup. A "success" reply wipes "spf" and
 * returns to SecurityCode, where the app's login flow begins again. The progress dialog is shared
 * state: it is shown before the request and dismissed on every reply path.
 */
package com.CL.campussecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.API;
import com.CL.campussecurity.pushservices.MySharedPreference;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pressing this does the same as the system back key: it restarts the task at HomeActivity.
     */
    ImageView ivBackLogin;
    TextInputEditText edtFirstName,edtLastName,edtEmail,edtphone;
    /**
     * Holds the "spf" preferences file, which supplies both the displayed profile fields and the
     * logout parameters; it is cleared on a successful logout.
     */
    SharedPreferences spf;
    TextView ivLogout;
    API objApi;
    /**
     * Read once in init, so a token saved after this activity starts is not sent until the
     * activity is recreated.
     */
    String token;
    /**
     * Non-cancelable so the user cannot dismiss it while the logout request is in flight.
     */
    ProgressDialog progressLogout;
    Util objUtil;
    TextView tvChangePassword;
    MySharedPreference objMySharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
    }

    /**
     * Views are bound before listeners are attached and text is filled; keys missing from "spf"
     * show as empty fields.
     */
    void init(){
        ivBackLogin=findViewById(R.id.ivBackLogin);
        edtFirstName=findViewById(R.id.edtFirstName);
        edtLastName=findViewById(R.id.edtLastName);
        edtEmail=findViewById(R.id.edtEmail);
        edtphone=findViewById(R.id.edtphone);
        ivLogout=findViewById(R.id.ivLogout);
        tvChangePassword=findViewById(R.id.tvChangePassword);
        spf=getSharedPreferences("spf",MODE_PRIVATE);

        objMySharedPreference=new MySharedPreference(getApplicationContext());
         token=objMySharedPreference.receiveToken();

        // Builds the Retrofit API used by logoout; it must exist before any click can reach the
        // logout path.
        objApi=new CampusSecurity().networkCall(ProfileActivity.this);
        objUtil=new Util(this);

        ivLogout.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        ivBackLogin.setOnClickListener(this);

        edtFirstName.setText(spf.getString("vFirstName",""));
        edtLastName.setText(spf.getString("vLastName",""));
        edtphone.setText(spf.getString("vPhone",""));
        edtEmail.setText(spf.getString("vEmail",""));

        progressLogout=new ProgressDialog(this);
        progressLogout.setMessage(getResources().getString(R.string.loading));
        progressLogout.setCancelable(false);

    }
    /**
     * Requires init to have run, because it uses objApi, token and the progress dialog. Its five
     * arguments come from "spf", with "" for any missing key, plus the cached token.
     */
    void logoout(){

        progressLogout.show();

        objApi.LogoutAPI(spf.getString("vEmail",""),spf.getString("iClientId",""),token,spf.getString("iStudentId",""),spf.getString("vUniqueId","")).enqueue(new Callback<com.CL.campussecurity.pojo.ChangePassword>() {
            @Override
            public void onResponse(Call<com.CL.campussecurity.pojo.ChangePassword> call, Response<com.CL.campussecurity.pojo.ChangePassword> response) {
                // Only HTTP 200 reads the body; every other code is passed to
                // objUtil.responseHandle along with the error body.
                if (response.code() == 200) {

                    com.CL.campussecurity.pojo.ChangePassword changePassword = response.body();
                    // Branches on the status string: "success", "error", "force" or "update", and
                    // anything else falls back to a generic HTTP error message.
                    if (changePassword.getStatus().toString().equals("success")) {

                        Log.i("CampusSecurity",changePassword.toString());
                        // clear() removes every key in "spf", including the student and client
                        // IDs, so the next screen starts without a session.
                        spf.edit().clear().apply();
                        startActivity(new Intent(ProfileActivity.this, SecurityCode.class));
                        progressLogout.dismiss();

                        finish();
                    } else if (changePassword.getStatus().toString().equals("error")) {
                        Util.addLog("Security API Status :" + 0);
                        Util.dialogForMessage(ProfileActivity.this, changePassword.getMsg());
                    } else if (changePassword.getStatus().equals("force") || changePassword.getStatus().equals("update")) {
                        Util.dialogNavigate(ProfileActivity.this, changePassword.getMsg(),
                                new Util.Navigate() {
                                    @Override
                                    public void navigate(Activity activity) {
                                        startActivity(new Intent(ProfileActivity.this, SecurityCode.class));
                                        activity.finish();
                                    }
                                });
                    } else {
                        Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.http_error_msg));
                    }

                } else {
                    Util.addLog("Security API Code: " + response.code() + " Error Msg: " + response.errorBody());
                    objUtil.responseHandle(ProfileActivity.this, response.code(), response.errorBody());
                }

                // This catch-all dismissal covers the error branches; the isShowing guard stops a
                // second dismiss after the success path has already closed the dialog.
                if (progressLogout.isShowing())
                    progressLogout.dismiss();

            }

            @Override
            public void onFailure(Call<com.CL.campussecurity.pojo.ChangePassword> call, Throwable t) {
                // Reached on network or conversion failure; the dialog is closed before the error
                // message so the two never overlap.
                if (progressLogout.isShowing())
                    progressLogout.dismiss();
                Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.http_error_msg));
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ivLogout:
                dialog();
                break;

            case R.id.tvChangePassword:
                startActivity(new Intent(ProfileActivity.this,ChangePassword.class));
                break;

            case R.id.ivBackLogin:

                Intent intent=new Intent(ProfileActivity.this,HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                // HomeActivity becomes the root and back from it does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * Confirms the logout first; the positive button checks connectivity before calling logoout,
     * so no request is made offline.
     */
    void dialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.do_you_want_to_logout))
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.logout))
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {


                                if (Util.isInternetAvailable(ProfileActivity.this)){

                                    logoout();
                                }else{
                                    Util.dialogForMessage(ProfileActivity.this, getResources().getString(R.string.no_internet_connection));
                                }

                            }
                        });
        builder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }


    /**
     * Mirrors the ivBackLogin click, so both exits reset the task to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent=new Intent(ProfileActivity.this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }
}
