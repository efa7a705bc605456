/*
 * Mutable holder for one device's id, name and e-mail. The fields can be filled through the
 * three-argument constructor or one at a time through the setters.
 */
package com.valdenor.model;

/**
 * One Device row: this device's id and name and the e-mail it was activated with.
 */
public class DeviceData {
    private String deviceId;
    private String deviceName;
    private String emailid;

    /**
     * Leaves all three fields null until the setters are called, so code that reads a bean built
     * this way can get null values.
     */
    public DeviceData() {
    }

    public DeviceData(String deviceId, String deviceName, String emailid) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.emailid = emailid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }
}
