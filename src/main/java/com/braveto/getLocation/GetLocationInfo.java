/*
 * Builds a Locate from what the phone's radios report. getLocate fills it first with the operator
 * codes, the carrier and the cell towers from TelephonyManager, then with the access points of the
 * latest Wi-Fi scan, and returns null if both lists stay empty. Each source gives up quietly: a
 * missing system service, a missing permission or a null list only leaves its part empty. Every
 * cell identity passes through tower, which drops any with a field the modem reports as unknown,
 * and only a registered cell sets the radio type.
 */
package com.braveto.getLocation;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Gathers what the phone's radios see (the serving and neighbouring cell towers, the Wi-Fi access
 * points of the last scan) into a Locate, the body of the network location request of the SOS
 * fallback.
 */
public class GetLocationInfo {
    private static final String TAG = "GetLocationInfo";
    /** Value of cell identity fields the modem does not know. */
    private static final int UNKNOWN = Integer.MAX_VALUE;

    private final Context context;

    public GetLocationInfo(Context context) {
        this.context = context;
    }

    /**
     * Null when neither a cell tower nor a Wi-Fi access point is known (no SIM or no location
     * permission, and Wi-Fi off), since the request would then have nothing to locate by.
     */
    public Locate getLocate() {
        Locate locate = new Locate();
        addCellTowers(locate);
        addWifiAccessPoints(locate);
        if (locate.cellTowers.isEmpty() && locate.wifiAccessPoints.isEmpty()) {
            return null;
        }
        return locate;
    }

    private void addCellTowers(Locate locate) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        String operator = tm.getNetworkOperator();
        // getNetworkOperator gives the country code, then the network code, as digits: "310260"
        // becomes 310 and 260, and "20801" becomes 208 and 1. A shorter string, such as the empty
        // one when no network is registered, leaves both codes null.
        if (operator != null && operator.length() >= 5) {
            try {
                locate.homeMobileCountryCode = Integer.parseInt(operator.substring(0, 3));
                locate.homeMobileNetworkCode = Integer.parseInt(operator.substring(3));
            } catch (NumberFormatException e) {
                Log.w(TAG, "operator " + operator);
            }
        }
        locate.carrier = tm.getNetworkOperatorName();
        List<CellInfo> cells;
        try {
            // getAllCellInfo needs location permission and may return null on devices that do not
            // report cells.
            cells = tm.getAllCellInfo();
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission for cell info");
            return;
        }
        if (cells == null) {
            return;
        }
        for (CellInfo cell : cells) {
            Locate.CellTower tower = null;
            String radioType = null;
            // Any other CellInfo subclass leaves tower null and is skipped below.
            if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                tower = tower(id.getCid(), id.getLac(), id.getMcc(), id.getMnc(),
                        ((CellInfoGsm) cell).getCellSignalStrength().getDbm());
                radioType = "gsm";
            } else if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                tower = tower(id.getCi(), id.getTac(), id.getMcc(), id.getMnc(),
                        ((CellInfoLte) cell).getCellSignalStrength().getDbm());
                radioType = "lte";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
                tower = tower(id.getCid(), id.getLac(), id.getMcc(), id.getMnc(),
                        ((CellInfoWcdma) cell).getCellSignalStrength().getDbm());
                radioType = "wcdma";
            } else if (cell instanceof CellInfoCdma) {
                // CDMA: base station id as the cell, network id as the area, system id as the network.
                CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
                // The CDMA identity has no country code, so the one parsed from the operator above
                // is used. The operator must therefore be parsed before this loop, and when it is
                // missing UNKNOWN makes tower reject the cell.
                Integer mcc = locate.homeMobileCountryCode;
                tower = tower(id.getBasestationId(), id.getNetworkId(), mcc == null ? UNKNOWN : mcc,
                        id.getSystemId(), ((CellInfoCdma) cell).getCellSignalStrength().getDbm());
                radioType = "cdma";
            }
            if (tower == null) {
                continue;
            }
            // Only the first registered cell names the radio type; neighbouring cells are added
            // without changing it.
            if (cell.isRegistered() && locate.radioType == null) {
                locate.radioType = radioType;
            }
            locate.cellTowers.add(tower);
        }
    }

    /**
     * Null when any identity field is unknown.
     */
    private static Locate.CellTower tower(int cellId, int areaCode, int mcc, int mnc, int dbm) {
        // Both the UNKNOWN marker and negative values count as unknown, so an LTE cell reporting
        // ci 2147483647 is dropped. The signal strength is passed on unchecked.
        if (cellId == UNKNOWN || cellId < 0 || areaCode == UNKNOWN || areaCode < 0
                || mcc == UNKNOWN || mcc < 0 || mnc == UNKNOWN || mnc < 0) {
            return null;
        }
        return new Locate.CellTower(cellId, areaCode, mcc, mnc, dbm);
    }

    private void addWifiAccessPoints(Locate locate) {
        // The Wi-Fi service is fetched through the application context rather than the caller's
        // context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off no access points are added. No new scan is started here, so the list is
        // whatever the system holds from its latest scan.
        if (wm == null || !wm.isWifiEnabled()) {
            return;
        }
        List<ScanResult> results;
        try {
            results = wm.getScanResults();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission for Wi-Fi scan results");
            return;
        }
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            // The BSSID becomes the access point's macAddress, so a result without one has nothing
            // to send. The level is passed on as the signal strength in dBm.
            if (result.BSSID != null) {
                locate.wifiAccessPoints.add(new Locate.WifiAccessPoint(result.BSSID, result.level));
            }
        }
    }
}
