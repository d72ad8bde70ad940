/*
 * Sends an officer's reply for the request identified by srid to the police-reply endpoint, along
 * with position, device id, source and account fields. requestAsync posts and returns at once.
 * PoliceReplyToStudentImpl then receives true with the raw body for any successful HTTP response,
 * or false with the localized http_error_msg on failure.
 */
package com.CL.campussecurity.Networking;

import android.content.Context;

import com.CL.campussecurity.AppConstants;
import com.CL.campussecurity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class PoliceReplyToStudent {

    private PoliceReplyToStudentImpl sender;
    Context context;

    public PoliceReplyToStudent(PoliceReplyToStudentImpl sender, Context context) {
        this.sender = sender;
        this.context = context;
    }

    /**
     * Arguments are positional Strings, so swapping two of them, say srid and udid, still compiles
     * and sends the wrong values; loang is sent as the long form field and both coordinates go out
     * unchanged.
     */
    public void requestAsync(String lat, String loang, String srid, String udid,
                             String source, String client_id, String policeid, String vEmail, String vUniqueId,String date) {

        AsyncHttpClient client = new AsyncHttpClient();

        final RequestParams params = new RequestParams();
        params.add("srid", srid);
        params.add("client_id", client_id);
        params.add("policeid", policeid);
        params.add("udid", udid);
        params.add("source", source);
        params.add("lat", lat);
        params.add("long", loang);
        params.add("vEmail",vEmail);
        params.add("vUniqueId",vUniqueId);
        params.add("date", date);

        client.post(AppConstants.REQUEST_POLICE_REPLY_STUDENT, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String msg = new String(responseBody);
                System.out.println("----**Responce success:" + msg);


                sender.onPoliceReplyToStudent(true, msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                System.out.println("----**Responce error:" + error.getMessage());

                // The server's failure body is discarded, so callers only ever see the generic
                // message.
                sender.onPoliceReplyToStudent(false, context.getResources().getString(R.string.http_error_msg));

            }
        });
    }

    public interface PoliceReplyToStudentImpl {
        public void onPoliceReplyToStudent(boolean success, String msg);
    }
}
