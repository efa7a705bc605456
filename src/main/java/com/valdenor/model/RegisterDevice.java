/*
 * Immutable record of one registered device. It pairs the device's id, name and e-mail with its
 * activation key, product list and status, all stored as strings with no setters.
 */
package com.valdenor.model;

/**
 * One Register_Device row: a device registered under an activation key.
 */
public class RegisterDevice {
    private String deviceId;
    private String deviceName;
    private String emailid;
    private String authenticationKey;
    /**
     * Kept as raw strings: the class does not parse or check products or status, so any format
     * passes through unchanged.
     */
    private String products;
    private String status;

    public RegisterDevice(String deviceId, String deviceName, String emailid, String authenticationKey,
                          String products, String status) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.emailid = emailid;
        this.authenticationKey = authenticationKey;
        this.products = products;
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEmailid() {
        return emailid;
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
}
