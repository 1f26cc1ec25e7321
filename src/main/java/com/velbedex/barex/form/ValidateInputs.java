package com.velbedex.barex.form;

/**
 * Input rules used by EditTextEx.checkForError.
 */
public class ValidateInputs {

    /**
     * Letters of any script, digits, spaces and simple punctuation; an empty value fails.
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\p{L}\\p{M}\\p{N}\\s.,\\-]+");
    }

    /**
     * Digits only, optionally after a "+", of a phone number's length (10 to 13 digits).
     */
    public static boolean isValidPhoneNo(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{10,13}");
    }
}
