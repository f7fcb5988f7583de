package com.braveto.w22.constant;

/**
 * A device row of the partner-account device list: name and MAC address.
 */
public class RegisterWGN_List_domin {

    private String deviceName;

    private String deviceMacAddress;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }
}
