/*
 * Sends the device location, together with each saved bar ID, to a tracking endpoint whenever the
 * repeating alarm fires. SetAlarmR schedules a broadcast to this same class every 5 seconds with
 * request code 1, and CancelAlarmR cancels the matching PendingIntent. Each onReceive builds a new
 * LocationTrack and PrefManager from the given context and copies the bar list into fields.
 * checkLocation and sendLocationToServer then read those fields, so they work only after onReceive
 * has set them.
 */
package com.velbedex.barex.location;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.libs.LocationTrack;
import com.velbedex.barex.libs.PrefManager;

import java.util.Calendar;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduledReceiver extends BroadcastReceiver {

    /**
     * These fields are reset on every broadcast and only carry state from onReceive into the
     * private helpers during one call.
     */
    LocationTrack locationTrack;
    PrefManager pref;
    Context context;
    Set<String> barList;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("location", "checkLocation:in ");


        this.context=context;
        locationTrack = new LocationTrack(context);
        pref = new PrefManager(context);
        barList = pref.getBarList();

        // Any runtime exception during the check is logged here, so it does not escape onReceive.
        try {
            checkLocation();
        }
        catch (Exception ex)
        {
            Log.d("location", "checkLocation: "+ex.getMessage());
        }
    }
    private void checkLocation() {
        // With no bars saved there is nothing to report, so no location is requested at all.
        if(barList.size()==0)
            return;
        if (locationTrack.canGetLocation()) {

            double longitude = locationTrack.getLongitude();
            double latitude = locationTrack.getLatitude();

            Log.d("location", "checkLocation: "+"Longitude:" + Double.toString(longitude) + "\nLatitude:" + Double.toString(latitude));

            try {
                sendLocationToServer(latitude,longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            locationTrack.showSettingsAlert();
    }

    private void sendLocationToServer(double lat, double lang) throws JSONException {
        if(barList.size()==0)
            return;
        // The body has the form lat, lang, items. For example, bars 7 and 9 at 1.5, 2.5 give items
        // [{"id":"7"},{"id":"9"}], listed in the set's iteration order.
        JSONObject jsonObject = new JSONObject();
        JSONArray ja=new JSONArray();
        for (String bar:barList) {
            ja.put(new JSONObject().put("id",bar));
        }

        try {
            jsonObject.put("lat", lat);
            jsonObject.put("lang",lang);
            jsonObject.put("items",ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the JSON as the body of a GET request. The callback only logs the response text,
        // and nothing is logged when no response arrives.
        Bridge
                .get("https://tms.courier.example/rest/tracking")
                .body(jsonObject)
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                        if (response != null) {
                            Log.d("location", "response: " + response.asString());
                        }
                    }
                });

    }

    /**
     * Raises the builder's priority to high before building, and the annotation marks the method
     * as using Jelly Bean APIs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildForJellyBean(NotificationCompat.Builder mBuilder) {
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        return mBuilder.build();
    }


    /**
     * ct is the repeat interval in milliseconds, so 5000 means 5 s, and the first trigger is the
     * current wall-clock time.
     */
    public void SetAlarmR(Context context)
    {
        Calendar cal = Calendar.getInstance();
        long ct=5000;

        // The same instant as cal: a clock that has moved on since must not push the start a day.
        Calendar now = (Calendar) cal.clone();
        if (now.after(cal)) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntentR = new Intent(context, MyScheduledReceiver.class);
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 1, myIntentR,PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first removes any alarm already registered for this intent, so repeated
        // starts of the service do not stack schedules.
        am.cancel(pendingIntentR);


        // Above KitKat the inexact variant lets the system batch and stretch the 5 s interval.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), ct, pendingIntentR);
        } else
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), ct, pendingIntentR);

    }


    public void CancelAlarmR(Context context) {
        Intent intent = new Intent(context, MyScheduledReceiver.class);
        // Flags 0, request code 1 and the same target class still match the intent that SetAlarmR
        // registered, so this call cancels that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }




}
