package com.braveto.w22.constant;

/**
 * An installed application (or a stored plug-in row), known by its package name.
 */
public class AppInfo {

    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
