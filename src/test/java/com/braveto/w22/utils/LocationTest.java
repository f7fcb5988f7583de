/*
 * Drives the app's location lookups through Robolectric's LocationManager shadow. One test seeds a
 * recent last known GPS fix before sign-in and reads back the stored coordinates. The other starts
 * a blocking lookup on its own thread and feeds it a fix once it has registered for updates. Both
 * grant ACCESS_FINE_LOCATION first.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.braveto.helolx.MyApplication;
import com.braveto.testing.StubServerRule;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Stamped with the current time so the fix counts as recent.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** At sign-in the phone's recent GPS fix is kept as the place later readings carry. */
    @Test
    public void signInKeepsTheRecentGpsFix() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(45.46, 9.19));

        MyApplication.getInstance().getLocationOnLogin(app);

        // A longitude of 1000 is treated as not yet stored; index 0 holds the latitude and index 1
        // the longitude, both as strings.
        StubServerRule.waitFor(() -> !"1000".equals(GetLatAndLng.getLatAndLngFromSp(app)[1]));
        assertEquals(45.46, Double.parseDouble(GetLatAndLng.getLatAndLngFromSp(app)[0]), 1e-9);
        assertEquals(9.19, Double.parseDouble(GetLatAndLng.getLatAndLngFromSp(app)[1]), 1e-9);
    }

    /** SOS: with no recent fix the lookup waits for the GPS and gives its first fix. */
    @Test
    public void gpsLookupWaitsForTheFirstFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No last known location is set, so the lookup has to wait for an update; it runs on
        // another thread because getLocation blocks.
        final LocationGetter getter = new LocationGetter(app);
        final AtomicReference<Coordinates> got = new AtomicReference<>();
        Thread t = new Thread(() -> got.set(getter.getLocation(10000, 60000)));
        t.start();

        // The fix is simulated only after a GPS listener is registered, otherwise no listener
        // would receive it.
        StubServerRule.waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(lm).simulateLocation(fix(41.9, 12.5));
        // join waits at most 10 seconds, so a lookup that never returns leaves got empty and the
        // test fails.
        t.join(10000);
        assertEquals(41.9, got.get().getLatitude(), 1e-9);
        assertEquals(12.5, got.get().getLongitude(), 1e-9);
    }
}
