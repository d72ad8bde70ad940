/*
 * Holds a sign-up reply as Gson maps it: each @SerializedName names the JSON key that a String
 * field is filled from or written to, and an absent key leaves the field null. The keys match
 * those of LoginMaster except that ChangePassword is absent and "OTP" is added. Gson works on the
 * fields themselves, so the getters and setters are only for Java callers.
 */
package com.CL.campussecurity.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpMaster {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("iPoliceId")
    @Expose
    private String iPoliceId;
    @SerializedName("vUniqueId")
    @Expose
    private String vUniqueId;
    @SerializedName("vFirstName")
    @Expose
    private String vFirstName;
    @SerializedName("vLastName")
    @Expose
    private String vLastName;
    @SerializedName("vPhone")
    @Expose
    private String vPhone;
    @SerializedName("vEmail")
    @Expose
    private String vEmail;
    /**
     * Server address and port stay Strings as sent; MySharedPreference.savePort takes an int, so a
     * caller storing the port there has to parse it first.
     */
    @SerializedName("hosted_server")
    @Expose
    private String hostedServer;
    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("ServerClientID")
    @Expose
    private String serverClientID;

    @SerializedName("ClientName")
    @Expose
    private String clientName;


    /**
     * The field name already equals its JSON key "OTP", so the annotation only keeps the key fixed
     * if the field is later renamed.
     */
    @SerializedName("OTP")
    @Expose
    private String OTP;


    /**
     * getOTP and setOTP keep the field's upper-case name, unlike the V-prefixed accessors below.
     */
    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getiPoliceId() {
        return iPoliceId;
    }

    public void setiPoliceId(String iPoliceId) {
        this.iPoliceId = iPoliceId;
    }

    public String getVUniqueId() {
        return vUniqueId;
    }

    public void setVUniqueId(String vUniqueId) {
        this.vUniqueId = vUniqueId;
    }

    public String getVFirstName() {
        return vFirstName;
    }

    public void setVFirstName(String vFirstName) {
        this.vFirstName = vFirstName;
    }

    public String getVLastName() {
        return vLastName;
    }

    public void setVLastName(String vLastName) {
        this.vLastName = vLastName;
    }

    public String getVPhone() {
        return vPhone;
    }

    public void setVPhone(String vPhone) {
        this.vPhone = vPhone;
    }

    public String getVEmail() {
        return vEmail;
    }

    public void setVEmail(String vEmail) {
        this.vEmail = vEmail;
    }

    public String getHostedServer() {
        return hostedServer;
    }

    public void setHostedServer(String hostedServer) {
        this.hostedServer = hostedServer;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getServerClientID() {
        return serverClientID;
    }

    public void setServerClientID(String serverClientID) {
        this.serverClientID = serverClientID;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
