package com.braveto.getLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of a network geolocation lookup (cell towers and Wi-Fi access points the phone
 * sees), serialised with Gson by AddressInfoUtil. The field names are those of the request
 * format; Gson leaves null fields out.
 */
public class Locate {

    Integer homeMobileCountryCode;
    Integer homeMobileNetworkCode;
    /** "gsm", "wcdma", "lte" or "cdma". */
    String radioType;
    String carrier;
    /** Lets the service fall back to the request's IP address. */
    boolean considerIp = true;
    List<CellTower> cellTowers = new ArrayList<CellTower>();
    List<WifiAccessPoint> wifiAccessPoints = new ArrayList<WifiAccessPoint>();

    static class CellTower {
        int cellId;
        int locationAreaCode;
        int mobileCountryCode;
        int mobileNetworkCode;
        /** dBm. */
        int signalStrength;

        CellTower(int cellId, int locationAreaCode, int mobileCountryCode, int mobileNetworkCode, int signalStrength) {
            this.cellId = cellId;
            this.locationAreaCode = locationAreaCode;
            this.mobileCountryCode = mobileCountryCode;
            this.mobileNetworkCode = mobileNetworkCode;
            this.signalStrength = signalStrength;
        }
    }

    static class WifiAccessPoint {
        String macAddress;
        /** dBm. */
        int signalStrength;

        WifiAccessPoint(String macAddress, int signalStrength) {
            this.macAddress = macAddress;
            this.signalStrength = signalStrength;
        }
    }
}
