/*
 * Holds one release from the version check, filled by setters. The getters give the download path,
 * update flag, version code, name and description.
 */
package com.braveto.w22.constant;

/**
 * An app or firmware release from the version check. updateFlag 1 = forced update; filepath is
 * the download URL.
 */
public class VerisonInfo {

    /**
     * appCode and filename only have setters, so this class never reads them back.
     */
    private int appCode;

    private String filename;

    private String filepath;

    /**
     * A plain int, so a missing value reads as 0; only 1 has the forced meaning stated above.
     */
    private int updateFlag;

    /**
     * An int, so it can be compared numerically with the installed version code; versionName is
     * only for display.
     */
    private int versionCode;

    private String versionName;

    private String description;

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
