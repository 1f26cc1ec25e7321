/*
 * Holds one app-wide Typeface in a static field, which stays null until it is assigned.
 */
package me.ixnevia.formmaster;

import android.graphics.Typeface;

public class MyApp {
    public static Typeface font=null;

}
