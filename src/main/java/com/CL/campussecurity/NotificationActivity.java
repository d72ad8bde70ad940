/*
 * Reads the stop packet and the UDP host and port from its intent, asks for the alert list over
 * HTTP, and fills an in-memory list that a two-line adapter shows. The HTTP result comes back
 * through onGetNotificationDetail, which closes the progress dialog and parses the JSON. The Stop
 * button starts a UDP thread whose reports reach UdpClientHandler on the main thread, where they
 * update the reply text and finally re-enable the button. One progress dialog serves both
 * exchanges, so each exchange dismisses it when it ends.
 */
package com.CL.campussecurity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.CL.campussecurity.Networking.GetNotificationDetailRequest;
import com.CL.campussecurity.updservices.UdpClientThreadNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The officer's alert list, opened from the home screen's pending badge. It lists the
 * organisation's alerts with their text and time, and its Stop button sends the home screen's stop
 * packet over UDP and shows the reply.
 */
public class NotificationActivity extends AppCompatActivity implements GetNotificationDetailRequest.GetNotificationDetailRequestImpl {

    /**
     * The stop packet text, host and port come from the launching intent, and CLIENT_PORT is 0
     * when the extra is absent.
     */
    private String STOP_STRING;
    private String CLIENT_HOST;
    private int CLIENT_PORT;
    private TextView btnStop, tvReply;
    private ProgressDialog progressDilog;
    private UdpClientHandler udpClientHandler;
    /**
     * Backs the adapter: rows are appended here and the adapter is told afterwards, and this class
     * never clears the list.
     */
    private ArrayList<NotificationModel> notificationList = new ArrayList<>();
    private ArrayAdapter<NotificationModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Intent intent = getIntent();
        STOP_STRING = intent.getStringExtra("stop_string");
        CLIENT_HOST = intent.getStringExtra("client_host");
        CLIENT_PORT = intent.getIntExtra("client_port", 0);
        SharedPreferences spf = getSharedPreferences("spf", MODE_PRIVATE);
        // Created in onCreate on the main thread, so messages sent to it from the UDP thread are
        // handled there.
        udpClientHandler = new UdpClientHandler(this);

        btnStop = findViewById(R.id.btn_stop);
        tvReply = findViewById(R.id.tv_reply);
        ListView listNotification = findViewById(R.id.list_notification);
        // simple_list_item_2 has text1 and text2; the base getView fills text1 from toString, and
        // the override then replaces it with the message and puts the creation time in text2.
        adapter = new ArrayAdapter<NotificationModel>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, notificationList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                NotificationModel model = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(model.getMsg());
                ((TextView) row.findViewById(android.R.id.text2)).setText(model.getCreated());
                return row;
            }
        };
        listNotification.setAdapter(adapter);

        progressDilog = new ProgressDialog(this);
        progressDilog.setMessage(getResources().getString(R.string.loading));
        progressDilog.setCancelable(false);

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity passes "error" when it has no location, client id or device id.
                if (STOP_STRING.equals("error")) {
                    return;
                }
                // The button stays unclickable until clientEnd runs on UPDATE_END, so repeated
                // taps do not start a second UDP thread while one is running.
                btnStop.setClickable(false);
                progressDilog.show();
                new UdpClientThreadNotification(STOP_STRING, CLIENT_HOST, CLIENT_PORT, udpClientHandler).start();
            }
        });

        // The dialog is shown before the request and cannot be cancelled, so the screen waits
        // until onGetNotificationDetail dismisses it.
        progressDilog.show();
        // The ids come from the intent, and the unique id and email come from the private "spf"
        // preferences, which default to an empty string when unset.
        new GetNotificationDetailRequest(this, this).requestAsync(intent.getStringExtra("client_id"),
                intent.getStringExtra("device_token"), intent.getStringExtra("police_id"),
                spf.getString("vUniqueId", ""), spf.getString("vEmail", ""));
    }

    @Override
    public void onGetNotificationDetail(boolean status, String response) {
        // The dialog is dismissed first, so every outcome leaves it closed; a false status passes
        // response straight to a message dialog.
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        if (!status) {
            Util.dialogForMessage(this, response);
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            // Only the status "success" fills the list, and any other status shows the reply's
            // msg. A missing key in any row jumps to the catch, which shows http_error_msg.
            if (obj.getString("status").equals("success")) {
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsnobj = jsonArray.getJSONObject(i);
                    notificationList.add(new NotificationModel(jsnobj.getString("msg"),
                            jsnobj.getString("created"), jsnobj.getString("latitude"), jsnobj.getString("longitude"),
                            jsnobj.getString("srid"), jsnobj.getString("client_id"), jsnobj.getString("policeid"),
                            jsnobj.getString("replySend"), jsnobj.getString("stopCommand")));
                }
                adapter.notifyDataSetChanged();
            } else {
                Util.dialogForMessage(this, obj.getString("msg"));
            }
        } catch (JSONException e) {
            Util.dialogForMessage(this, getResources().getString(R.string.http_error_msg));
        }
    }

    /**
     * Only a state other than "received" is reported; "received" shows nothing.
     */
    private void updateState(String state) {
        if (!state.equals("received")) {
            Util.dialogForMessage(this, "Some issue occured on server side");
        }
    }

    private void updateRxMsg(String rxmsg) {
        tvReply.setText(rxmsg);
    }

    /**
     * Runs on UPDATE_END, closing the dialog if it is still showing and letting the Stop button
     * take taps again.
     */
    private void clientEnd() {
        if (progressDilog.isShowing()) {
            progressDilog.dismiss();
        }
        btnStop.setClickable(true);
    }

    /**
     * Carries what UdpClientThreadNotification sends back to the main thread: 0 the state, 1 the
     * reply text, 2 the end of the exchange.
     */
    public static class UdpClientHandler extends Handler {
        public static final int UPDATE_STATE = 0;
        public static final int UPDATE_MSG = 1;
        public static final int UPDATE_END = 2;
        private NotificationActivity parent;

        public UdpClientHandler(NotificationActivity parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String for codes 0 and 1, so the sender must put a String there,
            // and any other code goes to the base Handler.
            switch (msg.what) {
                case UPDATE_STATE:
                    parent.updateState((String) msg.obj);
                    break;
                case UPDATE_MSG:
                    parent.updateRxMsg((String) msg.obj);
                    break;
                case UPDATE_END:
                    parent.clientEnd();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
