/*
 * Builds an EditTextEx with fixed layout params, a right-side icon from a drawable resource and a
 * rounded background, and keeps a name, tag and error text beside it. The constructor does not
 * copy the tag onto the control, while EditTextEx.checkForError reads the view's own tag.
 */
package com.velbedex.barex.form;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velbedex.barex.R;

public class FormInput {

    String name;
    String tag;
    String err;
    /**
     * Created once in the constructor and returned as is by getControl.
     */
    EditTextEx control;

    public FormInput(Context ct, String name, String tag, int resid){
        this.name = name;
        this.tag = tag;
        /**
         * init edittext and set attributes
         */
        this.control = new EditTextEx(ct, null);
        // Width wraps the content, and the height of 40 and top margin of 15 are raw pixels, since
        // LayoutParams takes pixels.
        LinearLayout.LayoutParams lparams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,40);
        lparams.topMargin=15;
        lparams.gravity= Gravity.START;
        this.control.setLayoutParams(lparams);
        // The resid icon goes in the right slot with its intrinsic bounds; EditTextEx.setError
        // keeps this slot when it replaces the left one.
        this.control.setCompoundDrawablesWithIntrinsicBounds(null, null, ct.getResources().getDrawable(resid),
                null);
        this.control.setBackground(ct.getResources().getDrawable(R.drawable
                .rounded_corners_edittext_dark));
    }

    public EditTextEx getControl(){
        return this.control;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
