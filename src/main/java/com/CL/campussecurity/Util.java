package com.CL.campussecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Helpers the screens share: messages in dialogs, the connection check, the input rules and the
 * handling of a reply that is not HTTP 200.
 */
public class Util {

    /**
     * Set while the user is away in the app's system settings; the screens restart once on return.
     */
    public static boolean isFromSetting = false;

    private Context context;
    private Activity activity;

    public Util(Context context) {
        this.context = context;
    }

    public Util(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public interface Navigate {
        void navigate(Activity activity);
    }

    public static void addLog(String message) {
        Log.i(AppConstants.TAG, message);
    }

    public static void dialogForMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the message; OK runs navigate with the activity.
     */
    public static void dialogNavigate(final Activity activity, String message, final Navigate navigate) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigate.navigate(activity);
                    }
                })
                .show();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return HomeActivity.hasPermissions(context, permissions);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnectingToInternet() {
        return isInternetAvailable(context);
    }

    /**
     * A reply other than HTTP 200: shows the body's "msg" when it has one, else http_error_msg.
     */
    public void responseHandle(Activity activity, int code, ResponseBody errorBody) {
        String message = activity.getString(R.string.http_error_msg);
        try {
            message = new JSONObject(errorBody.string()).getString("msg");
        } catch (Exception e) {
            addLog("HTTP " + code + ": " + e.getMessage());
        }
        dialogForMessage(activity, message);
    }

    /**
     * The rule of enter_valid_password: at least 8 characters, with an uppercase letter, a
     * lowercase letter and a digit.
     */
    public boolean validate(String password) {
        return password.length() >= 8 && password.matches(".*[A-Z].*")
                && password.matches(".*[a-z].*") && password.matches(".*[0-9].*");
    }

    /**
     * The rule of enter_valid_symbols: at least one character that is neither a letter, a digit
     * nor a space.
     */
    public boolean validateSpecialChar(String password) {
        return password.matches(".*[^A-Za-z0-9\\s].*");
    }

    public void alertMessage(String message) {
        dialogForMessage(dialogActivity(), message);
    }

    public void alertMessageWithTitle(String title, String message) {
        new AlertDialog.Builder(dialogActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private Activity dialogActivity() {
        return activity != null ? activity : (Activity) context;
    }
}
