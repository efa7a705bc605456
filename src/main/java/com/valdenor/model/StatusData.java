/*
 * Immutable snapshot of one device's status for display. Because it is Serializable, it can travel
 * in an Intent extra and be rebuilt on the receiving screen.
 */
package com.valdenor.model;

import java.io.Serializable;

/**
 * What the device Status screen shows for one registered device; sent to it as an Intent extra.
 */
public class StatusData implements Serializable {
    /**
     * A fixed version id, so serialization does not compute one from the class shape; changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String deviceName;
    private String authenticationKey;
    private String products;
    private String status;
    /**
     * Kept as an already formatted string, not as a timestamp.
     */
    private String time;

    public StatusData(String deviceName, String authenticationKey, String products, String status, String time) {
        this.deviceName = deviceName;
        this.authenticationKey = authenticationKey;
        this.products = products;
        this.status = status;
        this.time = time;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public String getProducts() {
        return products;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}
