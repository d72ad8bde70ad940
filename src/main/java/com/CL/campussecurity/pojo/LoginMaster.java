/*
 * Holds a login reply as Gson maps it: each @SerializedName gives the JSON key that a field is
 * read from or written to, so a Java name such as hostedServer can differ from its key
 * "hosted_server". Every field is a String with a plain getter and setter, and a key absent from
 * the JSON leaves its field null. Gson reads and writes the fields directly, so the accessor names
 * play no part in the mapping.
 */
package com.CL.campussecurity.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginMaster {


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
     * The JSON key uses an underscore while the field is camel case, so the annotation is what
     * links them; renaming the field alone keeps the mapping.
     */
    @SerializedName("hosted_server")
    @Expose
    private String hostedServer;
    /**
     * The port arrives as text, while MySharedPreference.savePort takes an int, so a caller
     * storing it there has to parse it first.
     */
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
     * Held as a String, so a JSON boolean or number sent under this key is read as its text, for
     * example true becomes "true".
     */
    @SerializedName("ChangePassword")
    @Expose
    private String changePassword;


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

    /**
     * Accessor casing varies (getiPoliceId beside getVUniqueId); because Gson works on fields,
     * renaming these methods affects only Java callers.
     */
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

    public String getChangePassword() {
        return changePassword;
    }

    public void setChangePassword(String changePassword) {
        this.changePassword = changePassword;
    }

}
