/*
 * Holds app-wide string constants: relative endpoint paths, full endpoint URLs, key names for
 * preferences and request fields, a log tag and a date pattern. Each full URL is built by joining
 * BASE_URL, BASE_URL_2 and an endpoint name. That joining happens once, when the class is
 * initialised in textual order, so a later change to BASE_URL or BASE_URL_2 does not reach URLs
 * that are already built.
 */
package com.CL.campussecurity;

public class AppConstants {

    /**
     * A mutable static flag, not final, so any code can switch it while the app runs.
     */
    public static boolean isDebugable = true;

    /**
     * The host part, read by every composed URL below when the class loads.
     */
    public static String BASE_URL = "https://apps.campus-alerts.example/";
    public static String BASE_URL_2 = "Bluelight/api/";
    /**
     * These final constants hold only the path under BASE_URL, with no host, unlike the composed
     * fields further down.
     */
    public static final String REQUEST_SIGNUP_API = "Bluelight/api/policesignup";
    public static final String REQUEST_CHANGE_PASS_API = "Bluelight/api/policechangepassword";
    public static final String REQUEST_LOGIN_API = "Bluelight/api/policelogin";
    public static final String REQUEST_LOGOUT = "Bluelight/api/policelogout";
    public static final String REQUEST_FORGOT_PASS = "Bluelight/api/forgotpolicepassword";
    public static String GET_UNIVERSITY = BASE_URL + BASE_URL_2 + "GetClients";
    public static String STORE_CLIENT_DEVICE = BASE_URL + BASE_URL_2 + "storeClientDevice";
    /**
     * This URL and REQUEST_UPDATE_CLIENT_INFO end with a slash, unlike the other composed URLs.
     */
    public static String GET_LOCATION_DATA = BASE_URL + BASE_URL_2 + "getResponseDetails/";
    public static String REQUEST_CHECK_UNIQUE_CODE = BASE_URL + BASE_URL_2 + "checkuniquecode";
    public static String REQUEST_UPDATE_CLIENT_INFO = BASE_URL + BASE_URL_2 + "getclientinformation/";
    public static String STORE_GET_NOTIFICATION_DATA = BASE_URL + BASE_URL_2 + "getNotificationData";
    public static String REQUEST_POLICE_SIGNUP = BASE_URL + BASE_URL_2 + "policesignup";
    public static String REQUEST_POLICE_RESPONSE = BASE_URL + BASE_URL_2 + "policeresponse";
    public static String REQUEST_POLICE_REPLY_STUDENT = BASE_URL + BASE_URL_2 + "policerereply";
    public static String REQUEST_PENDING_NOTIFICATION_DATA = BASE_URL + BASE_URL_2 + "getPandingNotificationData";
    public static final String SOURCE = "Android";
    public static final String SPF = "spf";

    /**
     * Field names used as preference keys; ChangePassword reads iClientId, vEmail and vUniqueId
     * from the SPF file.
     */
    public static final String iClientId = "iClientId";
    public static final String iPoliceId = "iPoliceId";
    public static final String iStudentId = "iStudentId";
    public static final String vFirstName = "vFirstName";
    public static final String vLastName = "vLastName";
    public static final String vEmail = "vEmail";
    public static final String vPhone = "vPhone";
    public static final String vAppDeviceToken = "vAppDeviceToken";
    public static final String vUniqueId = "vUniqueId";
    public static final String isFromLogin = "isFromLogin";

    public static final String port = "port";
    public static final String hosted_server = "hosted_server";

    /**
     * A separate preference file name from SPF, with its own keys listed below.
     */
    public static final String SPF_LOGIN = "spf_login";
    public static final String IS_LOGIN = "isLogin";
    public static final String IS_REMMEBER = "isRemember";
    public static final String EMAIL = "email";
    public static final String SECURITY_CODE = "security_code";
    public static final String ClientName = "ClientName";
    public static final String ServerClientID = "ServerClientID";
    public static final String DEVICE_ID = "device_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TAG = "CampusSecurity";

    /**
     * A 24-hour pattern (HH), with the year first and seconds included.
     */
    public static final String DATE_FORMATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * Declared after the others but built the same way; BASE_URL is already set here because
     * static fields initialise top to bottom.
     */
    public static String REQUEST_CHECK_UNIQUE_CODE2 = BASE_URL + BASE_URL_2 + "checkUniqueCodeNew";
}
