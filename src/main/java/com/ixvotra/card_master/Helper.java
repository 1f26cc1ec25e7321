/*
 * Holds static values shared across the package; CardBuilder fills in screenwidth.
 */
package com.ixvotra.card_master;

public class Helper {
    /**
     * Display width in pixels, 0 until a CardBuilder has been constructed.
     */
    public static int screenwidth;
    public static int half;
}
