/*
 * Posts client id, police id, unique id and email to the pending-notification endpoint and
 * delivers the result to a PendngNotificationRequestImpli. A 2xx body must parse as a JSON object
 * with a status string; when it does, the raw text is forwarded with success true. Otherwise, and
 * on any HTTP failure, the listener gets false with the localized http_error_msg looked up through
 * the stored Context.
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

public class PendngNotificationRequest {

    private PendngNotificationRequestImpli sender;
    Context context;

    public PendngNotificationRequest(PendngNotificationRequestImpli sender, Context context) {
        this.sender = sender;
        this.context = context;
    }

    /**
     * Returns immediately; the listener is called once per request, after the server answers or
     * the request fails, and loopj delivers that callback on the Looper thread that made the call,
     * such as the main thread.
     */
    public void requestAsync(String clientid,String policeid,String uniqueid,String vEmail) {
        AsyncHttpClient client = new AsyncHttpClient();

        final RequestParams params = new RequestParams();

        params.put("client_id", clientid);
        params.put("policeid",policeid);
        params.put("vUniqueId",uniqueid);
        params.put("vEmail",vEmail);

        client.post(AppConstants.REQUEST_PENDING_NOTIFICATION_DATA, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String msg = new String(responseBody);
                Log.e("----**", "PendngNotification Response:" + msg);
                try {
                    JSONObject jobj = new JSONObject(msg);

                    if (jobj.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceivePendingNotification(true, msg);

                    } else {

                        sender.onReceivePendingNotification(true, msg);
                    }
                } catch (Exception e) {
                    // A body that is not JSON or lacks status lands here even when the HTTP status
                    // was 200, so the listener cannot tell it apart from a network failure.
                    sender.onReceivePendingNotification(false, context.getResources().getString(R.string.http_error_msg));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // No retry is made here, so the caller has to issue a new request to try again.
                Log.e("----**", " PendngNotification Error Message:" + error.getMessage());
                sender.onReceivePendingNotification(false, context.getResources().getString(R.string.http_error_msg));

            }
        });
    }
    public interface PendngNotificationRequestImpli {
        public void onReceivePendingNotification(boolean success, String msg);
    }
}
