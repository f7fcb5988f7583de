/*
 * Fetches one device location within a time limit and passes it to a LocationResult callback.
 * getLocation records which providers are enabled, asks for a single GPS fix (or a network fix
 * when GPS is off) and starts a Timer. If no fix arrives first, GetLastLocationTask runs on the
 * timer thread and does one of three things: returns a cached GPS fix under five minutes old,
 * sends message 1 so the Handler requests a network fix and restarts the timer, or sends message
 * 0, which answers with the newest cached fix or null. prepare must run before getLocation,
 * because it creates locationTimeoutHandler.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class LocationResolver {
	private Timer timer;
	private LocationManager locationManager;
	private LocationResult locationResult;
	/**
	 * True only while a GPS request is pending and the network fallback has not been tried yet;
	 * the timer task reads it to choose between that fallback and the final timeout.
	 */
	boolean needToCheckNetworkLoc;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	public abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}	

	public void prepare() {
		locationTimeoutHandler = new Handler(locationTimeoutCallback);
	}

	public synchronized boolean getLocation(Context context,
			LocationResult result, long maxMillisToWait) {
		locationResult = result;
		if (locationManager == null)
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

		// exceptions will be thrown if provider is not permitted.
		try {
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// don't start listeners if no provider is enabled
		if (!gpsEnabled && !networkEnabled)
		{
			LoggingManager.getSosInstance().log("!gpsEnabled && !networkEnabled");
			return false;
		}
		LoggingManager.getSosInstance().log("gpsEnabled "
				+ gpsEnabled + "networkEnabled "+ networkEnabled);

		// GPS comes first: when both providers are enabled, only GPS is requested here, and the
		// network provider is asked later from the timer path.
		if (gpsEnabled) {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
					locationListenerGps, Looper.myLooper());
			needToCheckNetworkLoc = true;
		}
		else if (networkEnabled) {
			needToCheckNetworkLoc = false;
			locationManager.requestSingleUpdate(
					LocationManager.NETWORK_PROVIDER, locationListenerNetwork,
					Looper.myLooper());
		}
		// Fires once after maxMillisToWait ms unless a listener cancels it first; each call
		// creates a new Timer and overwrites the field.
		timer = new Timer();
		timer.schedule(new GetLastLocationTask(maxMillisToWait),
				maxMillisToWait);
		return true;
	}

	private class GetLastLocationTask extends TimerTask {
		long maxMillisToWait;

		public GetLastLocationTask(long maxMillisToWait) {
			this.maxMillisToWait = maxMillisToWait;
		}

		@Override
		public void run() {
			// Example with maxMillisToWait 10000 and both providers on: at 10 s there is no fix
			// and the cached GPS fix is stale, so message 1 requests a network fix and a new timer
			// fires at 20 s. By then the handler has cleared this flag, so message 0 ends the
			// wait.
			if (needToCheckNetworkLoc) {
				Location gps_loc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				long curMillis = System.currentTimeMillis();
				// 5 * 60 * 1000 is 300000 ms, so a cached GPS fix at most five minutes old counts
				// as the result.
				if (gps_loc != null
						&& (curMillis - gps_loc.getTime() <= 5 * 60 * 1000)) {
					needToCheckNetworkLoc = false;
					locationResult.gotLocation(gps_loc);
					LoggingManager.getSosInstance().log(
							"GetLastLocationTask lastKnownLocation");
					locationManager.removeUpdates(locationListenerGps);
					locationManager.removeUpdates(locationListenerNetwork);
					return;
				} else if (networkEnabled){
					locationTimeoutHandler.sendEmptyMessage(1);
					timer = new Timer();
					timer.schedule(new GetLastLocationTask(maxMillisToWait),
							maxMillisToWait);
					return;
				}
			}
			// Reached when GPS was never requested, after the network fallback, or when GPS is
			// stale and the network provider is off.
			locationTimeoutHandler.sendEmptyMessage(0);
		}
	}

	private final LocationListener locationListenerGps = new LocationListener() {
		// The first fix wins: cancelling the timer stops the timeout path, and removing both
		// listeners means no second result is delivered.
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerNetwork);
			LoggingManager.getSosInstance().log("locationListenerGps");
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationResult.gotLocation(location);
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locationListenerGps);
			LoggingManager.getSosInstance().log("locationListenerNetwork");
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private Handler locationTimeoutHandler;
	/**
	 * Runs on the Looper of the thread that called prepare, so the provider calls below run there
	 * and not on the timer thread.
	 */
	private final Handler.Callback locationTimeoutCallback = new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				locationTimeoutFunc();
				break;

			case 1:
				if (networkEnabled) {
					needToCheckNetworkLoc = false;
					locationManager.requestSingleUpdate(
							LocationManager.NETWORK_PROVIDER,
							locationListenerNetwork, Looper.myLooper());
				}
				break;
			}
			return true;
		}

		// Removes both listeners, then reads the cached fix of each provider that was enabled when
		// getLocation ran.
		private void locationTimeoutFunc() {
			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);

			Location gpsLocation = null, networkLocation = null;
			if (gpsEnabled) {
				gpsLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (networkEnabled) {
				networkLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// if there are both values use the latest one
			if (gpsLocation != null && networkLocation != null) {
				// Fix times are wall-clock milliseconds; when they are equal, the network fix is
				// used.
				if (gpsLocation.getTime() > networkLocation.getTime())
				{
					locationResult.gotLocation(gpsLocation);
					LoggingManager.getSosInstance()
					.log("Timeout gps last known location ");
				} else {
					locationResult.gotLocation(networkLocation);
					LoggingManager.getSosInstance()
					.log("Timeout network last known location ");
				}
				return;
			}

			if (gpsLocation != null) {
				locationResult.gotLocation(gpsLocation);
				LoggingManager.getSosInstance().log("Timeout gpsLocation != null");
				return;
			}
			if (networkLocation != null) {
				locationResult.gotLocation(networkLocation);
				LoggingManager.getSosInstance().log(
						"Timeout networkLocation != null");
				return;
			}
			// No provider had a cached fix, so the callback gets null.
			locationResult.gotLocation(null);
			LoggingManager.getSosInstance().log("Timeout null");
		}
	};
}
