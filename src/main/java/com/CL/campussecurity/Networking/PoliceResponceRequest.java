/*
 * Posts an officer's response to request srid to the police-response endpoint, carrying position,
 * a response_id, device and source, a serverresponse value and the account fields. The reply is
 * not parsed. The PoliceResponceRequestImpli given at construction is told once: true with the raw
 * body on a 2xx answer, or false with the localized http_error_msg otherwise.
 */
package com.CL.campussecurity.Networking;

import android.content.Context;

import com.CL.campussecurity.AppConstants;
import com.CL.campussecurity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class PoliceResponceRequest {

    private PoliceResponceRequestImpli sender;
    Context context;

    public PoliceResponceRequest(PoliceResponceRequestImpli sender, Context context) {
        this.sender = sender;
        this.context = context;
    }


    /**
     * Here vUniqueId comes before vEmail, the reverse of PoliceReplyToStudent.requestAsync, so a
     * call copied between the two classes would swap those values.
     */
    public void requestAsync(String lat, String loang, String srid, String response_id, String udid, String source,
                             String serverresponse, String client_id, String policeid, String vUniqueId, String vEmail,String date)
    {

        AsyncHttpClient client = new AsyncHttpClient();

        final RequestParams params = new RequestParams();
        params.add("lat", lat);
        params.add("long", loang);
        params.add("srid", srid);
        params.add("response_id", response_id);
        params.add("udid", udid);
        params.add("source", source);
        params.add("serverresponse", serverresponse);
        params.add("client_id",client_id);
        params.add("policeid",policeid);
        params.add("vUniqueId",vUniqueId);
        params.add("vEmail",vEmail);
        // The date is sent exactly as given, and no format is checked on the client.
        params.add("date", date);

        client.post(AppConstants.REQUEST_POLICE_RESPONSE, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String msg = new String(responseBody);
                System.out.println("----**Response:" + msg);


                sender.onPoliceResponce(true, msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // Both outcomes log with the same Response prefix, so a log line alone does not
                // show which path ran.
                System.out.println("----**Response:" + error.getMessage());

                sender.onPoliceResponce(false, context.getResources().getString(R.string.http_error_msg));

            }
        });
    }

    public interface PoliceResponceRequestImpli {
        public void onPoliceResponce(boolean success, String msg);
    }
}
