package com.braveto.w22.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets one GPS fix for the SOS flow. getLocation blocks while it waits, so it must run on a worker
 * thread.
 */
public class LocationGetter {
    private static final String TAG = "LocationGetter";

    private final Context context;

    public LocationGetter(Context context) {
        this.context = context;
    }

    /**
     * A last known GPS fix no older than maxAge (ms) is returned at once. Otherwise GPS updates are
     * requested and the first fix within timeout (ms) is returned. Null when GPS is off, the
     * location permission is missing, or no fix came in time; the caller then falls back to
     * network location.
     */
    public Coordinates getLocation(long timeout, long maxAge) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return null;
        }
        final Location[] fix = new Location[1];
        final CountDownLatch latch = new CountDownLatch(1);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    fix[0] = location;
                    latch.countDown();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // GPS switched off while waiting: stop waiting.
                latch.countDown();
            }
        };
        HandlerThread thread = null;
        try {
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && System.currentTimeMillis() - last.getTime() <= maxAge) {
                return new Coordinates(last.getLatitude(), last.getLongitude());
            }
            thread = new HandlerThread(TAG);
            thread.start();
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, thread.getLooper());
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                lm.removeUpdates(listener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (thread != null) {
                thread.quit();
            }
        }
        Location location = fix[0];
        if (location == null) {
            return null;
        }
        return new Coordinates(location.getLatitude(), location.getLongitude());
    }
}
