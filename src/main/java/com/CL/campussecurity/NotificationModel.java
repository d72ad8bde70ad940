/*
 * Holds one alert row in nine string fields that only the constructor sets, and only the message,
 * creation time and coordinates have getters.
 */
package com.CL.campussecurity;

/**
 * One student's alert, as getNotificationData lists it.
 */
public class NotificationModel {
    private String msg;
    private String created;
    private String latitude;
    private String longitude;
    private String srid;
    private String client_id;
    private String policeid;
    private String replySend;
    private String stopCommand;

    /**
     * Every argument is a string, so swapping two of them still compiles but misplaces values;
     * NotificationActivity passes them in this same order.
     */
    public NotificationModel(String msg, String created, String latitude, String longitude, String srid,
                             String client_id, String policeid, String replySend, String stopCommand) {
        this.msg = msg;
        this.created = created;
        this.latitude = latitude;
        this.longitude = longitude;
        this.srid = srid;
        this.client_id = client_id;
        this.policeid = policeid;
        this.replySend = replySend;
        this.stopCommand = stopCommand;
    }

    public String getMsg() {
        return msg;
    }

    public String getCreated() {
        return created;
    }

    /**
     * The coordinates stay text, and callers parse them where they need numbers.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
