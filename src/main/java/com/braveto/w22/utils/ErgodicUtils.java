/*
 * Lists installed packages through the PackageManager, narrows them to three fixed package names,
 * reads plugin records from a database, and checks for or asks to uninstall a package by name. One
 * shared instance, created lazily by getInstance, builds a DBManager and stores it in a static
 * field that queryPlugin reads. getPackMap builds on getAllInstalledAppInfos. Uninstall runs
 * checkAppliction first, so the delete screen opens only for a package the system can resolve.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErgodicUtils {
	private static ErgodicUtils ergodicUtils;
	public List<String> packList = new ArrayList<String>();
	public Map<String, AppInfo> packNameMap;
	/**
	 * Static but set in the constructor, so it holds the DBManager of the single instance that
	 * getInstance creates.
	 */
	public static DBManager dbManager;

	/**
	 * Creates the instance on the first call only; later calls return it and ignore the context
	 * they pass.
	 */
	public static ErgodicUtils getInstance(Context context) {
		if (ergodicUtils == null) {
			ergodicUtils = new ErgodicUtils(context);
		}
		return ergodicUtils;
	}

	private ErgodicUtils(Context context) {
		dbManager = new DBManager(context);
	}

	/**
	 * 遍历已经安装过所有APP
	 */
	public List<AppInfo> getAllInstalledAppInfos(Context context) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();// 用来存储获取的应用信息数据
		// Any exception, even one partway through the loop, is swallowed, so the caller gets the
		// entries built so far, possibly an empty list.
		try {
			PackageManager packageManager = context.getPackageManager();
			// Flag 0 requests no extra metadata; each ApplicationInfo still carries packageName,
			// the only field setAppInfo copies.
			List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(0);

			for (int i = 0; i < packageInfos.size(); i++) {
				AppInfo appInfo = new AppInfo();
				setAppInfo(context, packageManager,
						packageInfos.get(i), appInfo);
				appInfos.add(appInfo);
			}

		} catch (Exception e) {
		}
		return appInfos;
	}

	/**
	 * 获取本设备已经安装的应用程序包名
	 */
	public Map<String, AppInfo> getPackMap(Context context) {
		List<AppInfo> appInfos = getAllInstalledAppInfos(context);
		// A fresh map replaces packNameMap on every call, so a package that is no longer installed
		// drops out; it holds at most three entries, each keyed by its matching GlobalData
		// constant.
		packNameMap = new HashMap<String, AppInfo>();
		for (int i = 0; i < appInfos.size(); i++) {
			if (appInfos.get(i).getPkgName().equals(GlobalData.PACKNAMEBP)) {
				packNameMap.put(GlobalData.PACKNAMEBP, appInfos.get(i));
			} else if (appInfos.get(i).getPkgName()
					.equals(GlobalData.PACKNAMEECG)) {
				packNameMap.put(GlobalData.PACKNAMEECG, appInfos.get(i));
			} else if (appInfos.get(i).getPkgName()
					.equals(GlobalData.PACKNAMEHC)) {
				packNameMap.put(GlobalData.PACKNAMEHC, appInfos.get(i));
			}
		}
		return packNameMap;
	}

	public Map<String, AppInfo> queryPlugin() {
		 Map<String, AppInfo> plugin = new HashMap<String, AppInfo>();
		 List<AppInfo> list = dbManager.queryPlugin();
		 for (int i = 0; i < list.size(); i++) {
			 AppInfo model=list.get(i);
			 // Keyed by package name, so if two rows share a name, the later row in query order
			 // wins.
			 plugin.put(model.getPkgName(), model);
			 
		}
		 return plugin;
	}

	private void setAppInfo(Context context, PackageManager packageManager,
			ApplicationInfo packageInfo, AppInfo appInfo) {

		appInfo.setPkgName(packageInfo.packageName);
	}

	/**
	 * 卸载APK
	 * @param context
	 * @param packageName
	 *            卸载该程序的包名
	 */
	public void Uninstall(Context context, String packageName) {
		// Starting ACTION_DELETE with a package: URI opens the system uninstall confirmation;
		// nothing is launched for an unknown or empty name.
		if (checkAppliction(packageName, context)) {
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageUri);
			context.startActivity(uninstallIntent);
		}
	}

	/**
	 * 检查指定的包名是否存在
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public boolean checkAppliction(String packageName, Context context) {
		// Null or empty names return false without asking the system.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches a package that was removed with its data kept,
			// so true does not always mean it is installed now; an unknown name throws
			// NameNotFoundException, which maps to false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
