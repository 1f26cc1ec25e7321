/*
 * Runs a sticky background service whose only work on each start is to reschedule the repeating
 * MyScheduledReceiver alarm, provided PrefManager reports notifications as enabled.
 */
package com.velbedex.barex.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velbedex.barex.libs.PrefManager;

public class LocationService extends Service {

    MyScheduledReceiver alarm = new MyScheduledReceiver();

    PrefManager pref;
    Boolean Noti_flag;

    @Override
    public void onCreate() {
        pref = new PrefManager(getApplicationContext());

        // Read once at creation, so later start commands reuse this value and do not read the
        // preferences again.
        Noti_flag = pref.getNotif();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        if (Noti_flag) {
            alarm.SetAlarmR(LocationService.this);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
