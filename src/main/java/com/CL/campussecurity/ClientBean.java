/*
 * Holds one organisation entry of the client list as plain fields with getters and setters, and
 * toString returns the name, so a drop-down that writes the chosen item's text into its field
 * shows that name.
 */
package com.CL.campussecurity;

/**
 * One organisation of the GetClients list.
 */
public class ClientBean {
    private String id;
    private String name;
    /**
     * serverclientid, hostedServer and port are all kept as strings, and nothing here parses or
     * checks them, so a caller that needs the port as a number must convert it.
     */
    private String serverclientid;
    private String hostedServer;
    private String port;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerclientid() {
        return serverclientid;
    }

    public void setServerclientid(String serverclientid) {
        this.serverclientid = serverclientid;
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

    /**
     * The spinner writes the chosen item's text into its field: the organisation's name.
     */
    @Override
    public String toString() {
        // Returns null while no name has been set.
        return name;
    }
}
