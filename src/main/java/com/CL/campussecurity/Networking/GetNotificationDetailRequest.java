/*
 * Posts client id, device token, police id, unique id and email to the notification-data endpoint
 * and reports back through GetNotificationDetailRequestImpl. Any successful HTTP body is forwarded
 * as-is with success true and is never parsed as JSON. Only a transport or HTTP error yields
 * false, together with the localized http_error_msg.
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

public class GetNotificationDetailRequest {

    private GetNotificationDetailRequestImpl sender;
    Context context;

    public GetNotificationDetailRequest(GetNotificationDetailRequestImpl sender, Context context) {
        this.sender = sender;
        this.context = context;
    }

    public void requestAsync(String clientid, String device_token, String policeid, String uniqueid, String vEmail){

        AsyncHttpClient client = new AsyncHttpClient();

        final RequestParams params = new RequestParams();
        // RequestParams.add appends a value under its key, so calling it twice with one key would
        // send that field twice; RequestParams skips a null value, so the field is then simply
        // absent.
        params.add("client_id", clientid);
        params.add("device_token", device_token);
        params.add("policeid", policeid);
        params.add("vUniqueId", uniqueid);
        params.add("vEmail", vEmail);

        client.post(AppConstants.STORE_GET_NOTIFICATION_DATA, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String msg = new String(responseBody);
                Log.e("----------", "Response:" + msg);
                // The caller gets the raw text and must parse it itself, so a body whose own
                // status reports a failure still arrives here with success true.
                sender.onGetNotificationDetail(true, msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("----------", "Response error:" + error.getMessage());
                sender.onGetNotificationDetail(false, context.getResources().getString(R.string.http_error_msg));

            }
        });

    }

    public interface GetNotificationDetailRequestImpl {
        public void onGetNotificationDetail(boolean success, String msg);

    }
}
