package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Model class which represents the response from the server info endpoint <code>/server_info</code>
 */
public class ServerInfoResponse extends BaseZumbaApiResponse implements Serializable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 6086712572080267011L;
    
    /**
     * Server timestamp since epoch.
     */
    private long serverTimestamp;
    
    /**
     * Constructor.
     */
    public ServerInfoResponse() { }

    /**
     * Gets the API server's timestamp, in seconds since the epoch.
     * 
     * @return long
     */
    public long getServerTimestamp() {
        return serverTimestamp;
    }

    /**
     * Sets the API server's timestamp, in seconds since the epoch.
     * 
     * @param serverTimestamp
     */
    @JsonProperty("server_timestamp")
    public void setServerTimestamp(long serverTimestamp) {
        // Mapped from the JSON field server_timestamp. It is compared in seconds against the
        // device clock, so a value sent in milliseconds would differ by far more than the 1500 s
        // limit.
        this.serverTimestamp = serverTimestamp;
    }

}
