/*
 * Persists the signed-in driver's profile and a set of bar IDs in one private SharedPreferences
 * file. setProfile writes every profile field and the logged-in flag in a single commit, and the
 * getters read them back with empty-string or zero defaults. The bar list is stored as a string
 * set that is replaced as a whole on each add, remove or clear, so the stored set is never changed
 * in place. The pref and editor fields are created once in the constructor and shared by all
 * methods.
 */
package com.velbedex.barex.libs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefManager {
    SharedPreferences pref;
    /**
     * A single Editor is reused for every write, and each writing method ends with commit, which
     * writes synchronously.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "AndroidHive";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String DRIVER_CELL = "driver_cell";
    private static final String DRIVER_NAME = "driver_name";
    private static final String DRIVER_PHONE = "driver_phone";
    private static final String DRIVER_SCORE = "driver_score";
    private static final String DRIVER_DELIVERY = "driver_delivery";
    private static final String DRIVER_RATE = "driver_rate";
    private static final String DRIVER_ID = "driver_id";
    private static final String DRIVER_AVATAR = "driver_avatar";
    private static final String DRIVER_CREATED = "driver_created";
    private static final String BAR_LIST = "bar_list";

    public PrefManager(Context context) {
        this._context = context;
        // Only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getDriverName(){
        return pref.getString(DRIVER_NAME, "");
    }
    public String getDriverPhone(){
        return pref.getString(DRIVER_PHONE, "");
    }
    public String getDriverCell(){
        return pref.getString(DRIVER_CELL, "");
    }
    public int getDriverId(){
        return pref.getInt(DRIVER_ID, 0);
    }
    public String getDriverScore(){
        return pref.getString(DRIVER_SCORE, "");
    }

    public String getDriverDelivery(){
        return pref.getString(DRIVER_DELIVERY, "");
    }
    public String getDriverRate(){
        return pref.getString(DRIVER_RATE, "");
    }
    /**
     * Falls back to a fixed placeholder image URL when no avatar is stored, when the stored value
     * is empty, or when it is the literal text "null".
     */
    public String getDriverAvatar(){
        String res=pref.getString(DRIVER_AVATAR, "");
        if(res!=null&&!res.isEmpty()&&!res.equals("null"))
            return res;
        return "http://profile.example/img/profile.jpg";
    }
    public String getDriverCreated(){
        return pref.getString(DRIVER_CREATED, "");
    }

    /**
     * Saving the profile also marks the user as logged in, so isLoggedIn returns false until this
     * has run once.
     */
    public void setProfile(int id ,String name, String phone, String cell, String avatar, String created, String score, String delivery, String rate){
        editor.putString(DRIVER_NAME, name);
        editor.putString(DRIVER_PHONE, phone);
        editor.putString(DRIVER_CELL, cell);
        editor.putInt(DRIVER_ID, id);
        editor.putString(DRIVER_AVATAR, avatar);
        editor.putString(DRIVER_CREATED, created);
        editor.putString(DRIVER_SCORE, score);
        editor.putString(DRIVER_DELIVERY, delivery);
        editor.putString(DRIVER_RATE, rate);
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.commit();
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void clearBarList(){
        Set<String> barList = new HashSet<>();
        editor.putStringSet(BAR_LIST, barList);
        editor.commit();
    }
    public void addToBarList(String bar_id){
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> barList =  new HashSet<>(getBarList());
        // An ID that is already present returns before any write, so adding a duplicate commits
        // nothing.
        for (String bar:barList) {
            if(bar.equals(bar_id))
                return;
        }
        barList.add(bar_id);
        editor.putStringSet(BAR_LIST, barList);
        editor.commit();
    }
    public Set<String> getBarList() {
        return pref.getStringSet(BAR_LIST, new HashSet<String>());
    }
    /**
     * Always reports notifications as enabled, and LocationService uses this value to decide
     * whether to schedule the alarm.
     */
    public Boolean getNotif(){
        return true;
    }

    /**
     * Builds a new set instead of removing from the returned one, because the set from
     * getStringSet must not be changed; an ID that is not present leaves the list as it was but
     * still commits.
     */
    public void removeFromBarList(String bar_id) {
        Set<String> barList =  getBarList();
        Set<String> newBarList = new HashSet<>();
        for (String bar : barList) {
            if (!bar.equals(bar_id))
                newBarList.add(bar);
        }
        editor.putStringSet(BAR_LIST, newBarList);
        editor.commit();
    }
}
