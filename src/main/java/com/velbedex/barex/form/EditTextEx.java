/*
 * An edit text that checks its own content when it loses focus, choosing the rule by the view's
 * tag. checkForError sets the public hasError flag and passes the message to the overridden
 * setError, which shows it as a Snackbar. Callers can read hasError, or call checkForError
 * themselves before using the value.
 */
package com.velbedex.barex.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.velbedex.barex.R;

public class EditTextEx extends AppCompatEditText {

    /**
     * Kept so the phone, city and address cases can resolve their message strings.
     */
    private Context context;

    /**
     * Holds the result of the last checkForError. A tag that matches no case leaves it unchanged,
     * and email always resets it to false.
     */
    public boolean hasError = false;

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Checks run only when focus leaves the field, so typing never shows an error mid-entry.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    checkForError();
                }
            }
        });

    }

    /**
     * Needs a String tag: switching on a null String throws NullPointerException, and a non-String
     * tag fails the cast.
     */
    public boolean checkForError() {
        /**
         * check each edittext with it's tag and valid user inputs
         */
        switch ((String) this.getTag()) {
            // Name, city and address all use ValidateInputs.isValidName on the trimmed text and
            // differ only in the message.
            case "name":
                if (!ValidateInputs.isValidName(this.getText().toString().trim())) {
                    hasError = true;
                    // The message is built from the hint, so a name field needs a hint or
                    // getHint().toString() throws.
                    this.setError(this.getHint().toString() + " قابل قبول نیست");
                } else {
                    hasError = false;
                    // An empty message clears the state without a Snackbar, because setError only
                    // shows non-empty text.
                    this.setError("", null);
                }
                break;
            // Email is accepted as is, and any earlier error is cleared.
            case "email":
                hasError = false;
                this.setError("", null);
                break;
            case "phone":
                if (!ValidateInputs.isValidPhoneNo(this.getText().toString().trim())) {
                    hasError = true;
                    this.setError(context.getString(R.string.invalid_contact));
                } else {
                    hasError = false;
                    this.setError("", null);
                }
                break;
            case "city":
                if (!ValidateInputs.isValidName(this.getText().toString().trim())) {
                    hasError = true;
                    this.setError(context.getString(R.string.invalid_city));
                } else {
                    hasError = false;
                    this.setError("", null);
                }
                break;
            case "addr":
                if (!ValidateInputs.isValidName(this.getText().toString().trim())) {
                    hasError = true;
                    this.setError(context.getString(R.string.invalid_address));
                } else {
                    hasError = false;
                    this.setError("", null);
                }
                break;
        }
        return hasError;
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Puts the icon in the left slot (null clears it) and keeps the right drawable, such as
        // the one FormInput sets; top and bottom are dropped.
        this.setCompoundDrawables(icon, null, getCompoundDrawables()[2], null);
        if (!error.equals("")) {
            Snackbar.make(this, error, Snackbar.LENGTH_SHORT).show();
        }
    }
}
