/*
 * Checks the location tracking loop. LocationService schedules a repeating alarm aimed at
 * MyScheduledReceiver, and each receiver tick reads the tracked bar ids from PrefManager and the
 * last known GPS fix. With ids and a fix, the tick posts one tracking report; with no ids it does
 * nothing; with ids but no fix it opens the system location settings instead. giveLocation and
 * track set up those two inputs through Robolectric shadows and PrefManager.
 */
package com.velbedex.barex.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.velbedex.barex.ServerTest;
import com.velbedex.barex.libs.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTrackingTest extends ServerTest {

    private Application app() {
        return (Application) context();
    }

    private void giveLocation(double lat, double lng) {
        // Grants the fine location permission, turns the GPS provider on and stores a last known
        // fix: the three things a lookup through LocationManager can depend on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void track(String... ids) {
        PrefManager pref = new PrefManager(context());
        // Ids are added one at a time, and a repeated id is still stored only once.
        for (String id : ids) pref.addToBarList(id);
    }

    @Test
    public void serviceSetsTheAlarmAndATickReportsTrackedBarsWithTheLocation() throws Exception {
        // startCommand with flags 0 and start id 1 runs the service's start path once, and that is
        // what sets the alarm.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(5000, alarm.getIntervalMs());
        // The alarm's PendingIntent is read back to get the broadcast it would send, and the test
        // then delivers that intent by hand.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyScheduledReceiver.class.getName(), tick.getComponent().getClassName());

        track("R1001", "R2002");
        giveLocation(35.7003, 51.338);
        new MyScheduledReceiver().onReceive(context(), tick);

        await(() -> server.trackingReports().size() == 1);
        JSONObject report = server.trackingReports().get(0);
        // The report carries longitude under the key "lang", and both coordinates are compared
        // within 1e-6.
        assertEquals(35.7003, report.getDouble("lat"), 1e-6);
        assertEquals(51.338, report.getDouble("lang"), 1e-6);
        JSONArray items = report.getJSONArray("items");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("id"));
        assertEquals(new HashSet<>(java.util.Arrays.asList("R1001", "R2002")), ids);
        // The server stores the reported latitude on each tracked bar as a string, checked here
        // for R1001.
        assertEquals("35.7003", server.bar("R1001").getString("last_lat"));
    }

    @Test
    public void theAlarmAlwaysStartsNowNotADayLater() {
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The clock often moves on by a millisecond inside SetAlarmR, so start it many times.
        for (int k = 0; k < 5000; k++) {
            new MyScheduledReceiver().SetAlarmR(context());
            long after = System.currentTimeMillis();
            // The trigger time must be no later than the clock read just after the call, so a
            // start pushed to a later day fails.
            assertTrue(shadowOf(am).getNextScheduledAlarm().triggerAtTime <= after);
        }
    }

    @Test
    public void withNoTrackedBarsATickDoesNothing() {
        new MyScheduledReceiver().onReceive(context(), new Intent(context(), MyScheduledReceiver.class));
        // Idling lets any work the tick posted run before the checks.
        idle();

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(server.received("/rest/tracking").isEmpty());
    }

    @Test
    public void withoutALocationATickOpensTheLocationSettings() {
        track("R1001");
        new MyScheduledReceiver().onReceive(context(), new Intent(context(), MyScheduledReceiver.class));
        idle();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // The tick opens the settings screen in place of a report, so no tracking request is sent.
        assertTrue(server.received("/rest/tracking").isEmpty());
    }
}
