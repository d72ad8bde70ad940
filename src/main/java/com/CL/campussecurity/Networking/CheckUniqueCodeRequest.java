/*
 * Posts a code to the unique-code check endpoint with loopj's AsyncHttpClient and hands the
 * outcome to a listener given at construction. requestAsync returns at once. Later, the response
 * handler calls onReceiveUniqueCode with a success flag and either the raw response text or the
 * localized http_error_msg string, and the Context is held only to look up that string.
 */
package com.CL.campussecurity.Networking;

import android.content.Context;
import android.util.Log;

import com.CL.campussecurity.AppConstants;
import com.CL.campussecurity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CheckUniqueCodeRequest {

    private CheckUniqueCodeRequestImpli sender;
    Context context;

    public CheckUniqueCodeRequest(CheckUniqueCodeRequestImpli sender, Context context) {
        this.sender = sender;
        this.context = context;
    }

    /**
     * Each call creates its own client, and the source parameter is always sent as Android.
     */
    public void requestAsync(String checkcode) {
        AsyncHttpClient client = new AsyncHttpClient();

        final RequestParams params = new RequestParams();
        params.put("code", checkcode);
        params.put("source", "Android");

        client.post(AppConstants.REQUEST_CHECK_UNIQUE_CODE2, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The body is decoded with the platform default charset, which on Android is
                // UTF-8.
                String msg = new String(responseBody);
                Log.e("----**", "Response:" + msg);
                try {
                    JSONObject jobj = new JSONObject(msg);

                    if (jobj.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceiveUniqueCode(true, msg);

                    } else {

                        sender.onReceiveUniqueCode(true, msg);
                    }
                } catch (Exception e) {
                    // Reached when a 2xx body is not a JSON object or has no status key, because
                    // getString throws for a missing key; the body is then dropped and only the
                    // generic message goes to the listener.
                    sender.onReceiveUniqueCode(false, context.getResources().getString(R.string.http_error_msg));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                Log.e("----**", "Error Message:" + error.getMessage());
                // loopj calls this for transport errors and for non-2xx statuses; any body the
                // server sent is not passed on.
                sender.onReceiveUniqueCode(false, context.getResources().getString(R.string.http_error_msg));

            }
        });

    }

    public interface CheckUniqueCodeRequestImpli {
        public void onReceiveUniqueCode(boolean success, String msg);
    }
}
