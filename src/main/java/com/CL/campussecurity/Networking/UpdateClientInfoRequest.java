/*
 * Looks up client information for a code with an HTTP GET to the update-client-info base URL plus
 * the encoded code, and reports to an UpdateClientInfoRequestImpli. No Context is needed, because
 * failure messages come from the caught exception or Throwable and not from a string resource.
 * Those messages are therefore untranslated and may be null.
 */
package com.CL.campussecurity.Networking;

import android.net.Uri;
import android.util.Log;

import com.CL.campussecurity.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpdateClientInfoRequest {

    private UpdateClientInfoRequestImpli sender;


    public UpdateClientInfoRequest(UpdateClientInfoRequestImpli sender) {
        this.sender = sender;

    }

    /**
     * The encoded code is appended right after the base constant with no separator added, so a
     * code of "AB 1" is sent as "AB%201" directly after that base.
     */
    public void requestAsync(String code) {
        AsyncHttpClient client = new AsyncHttpClient();

        // The code is encoded as one path segment, so characters like spaces or '&' stay in it.
        client.get(AppConstants.REQUEST_UPDATE_CLIENT_INFO + Uri.encode(code), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String msg = new String(responseBody);
                Log.e("----**", "UpdateClientInfoRequest Response:" + msg);

                try {
                    JSONObject jobj = new JSONObject(msg);

                    if (jobj.getString("status").equalsIgnoreCase("success")) {
                        sender.onReceiveClientInfo(true, msg);

                    } else {

                        sender.onReceiveClientInfo(true, msg);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or one missing the status key, reaches here, and
                    // the listener receives the JSONException text instead of the body.
                    sender.onReceiveClientInfo(false, e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                Log.e("----**", "UpdateClientInfoRequest Error Message:" + error.getMessage());
                // The listener receives loopj's exception text instead of any error body the
                // server returned.
                sender.onReceiveClientInfo(false, error.getMessage());

            }
        });
    }


    public interface UpdateClientInfoRequestImpli {
        public void onReceiveClientInfo(boolean success, String msg);
    }
}
