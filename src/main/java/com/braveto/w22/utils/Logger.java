/*
 * Appends timestamped lines to a file in a directory on external storage, and also writes to
 * logcat when a tag is set. The constructor creates the directory and file, then writes device,
 * Android and version details. When disable is true it returns before any of that, and every log
 * method then returns at once.
 */
package com.braveto.w22.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {
	String tag;

	public File logFile;

	public boolean disable;

	public Logger(String dir_name, String file_name, boolean disable)
	{
		this(dir_name, file_name, disable, null);
	}

	public Logger(String dir_name, String file_name, boolean disable,
			String tag) {
		this.tag = tag;
		this.disable = disable;
		if (this.disable)
			return;
		logFile = new File(Environment.getExternalStorageDirectory() +"/"+ dir_name +"/");
		// Stays true only if the file existed before this constructor ran.
		boolean isCreated = true;
		if (!logFile.exists()) {
			logFile.mkdir();
		}
		logFile = new File(logFile, file_name);
		if (!logFile.exists()) {
			isCreated = false;
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// LOG version info on every instance creation
		String current_version = AppUtil.getVersion();
		String previous_version = AppUtil.getAppversion();
		// Check if version has been updated
		boolean new_version = TextUtils.isEmpty(previous_version) || !previous_version.equals(current_version) || !isCreated;
		log(AppUtil.getDeviceName());
		log(AppUtil.getAndroidVersion());
		if(new_version)
		{
			// The new-version banner goes only into a file that existed before; a new file still
			// gets the version lines below.
			if(isCreated)
				log("-------New App Version----Code Version:   "
						+ AppUtil.getAppversionCode());
			AppUtil.setVersion(current_version);
			log("App version " + previous_version);
			log(AppUtil.getDeviceName());
			log(AppUtil.getAndroidVersion());
		}
	}

	public void log(String log)
	{
		log(tag, log);
	}
	public void log(String tag, String log) {
		if (disable)
			return;
		if (!TextUtils.isEmpty(tag)) {
			Log.v(tag, log);
		}
		// The file is opened in append mode on each call and closed by the try-with-resources
		// block.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true))) {
			out.append(AppUtil.getdateTime() + "  " + log);
			out.newLine();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void log(Throwable log) {
		if (disable)
			return;
		try (BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true))) {
			out.append(AppUtil.getdateTime() + "  "
					+ AppUtil.stackTraceToString(log));
			out.newLine();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
