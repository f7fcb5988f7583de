package com.braveto.w22.constant;

/**
 * 离线数据实体类: one measurement waiting in the offline upload queue (serialized with
 * fastjson, sorted by time). quality starts at "2" (not known yet); LoadDataReceiver replaces
 * it with the PPG quality when that arrives.
 */
public class OutLineEntity {

    public long time;

    public String cmd;

    public String value;

    public String mac;

    public double latitude;

    public double longitude;

    public String quality = "2";

    public String extra;

    public OutLineEntity(String cmd, String value, long time, String mac, double latitude,
                         double longitude) {
        this.cmd = cmd;
        this.value = value;
        this.time = time;
        this.mac = mac;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
