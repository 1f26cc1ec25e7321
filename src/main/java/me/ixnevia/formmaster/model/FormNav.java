/*
 * Describes a form element of type 12 that holds a title, an icon resource ID and a
 * View.OnClickListener, each set through chained calls.
 */
package me.ixnevia.formmaster.model;

import android.view.View;

public class FormNav extends BaseFormElement {

    /**
     * Defaults to 0 until setIcon is called, and getIcon returns 0 until then.
     */
    int drawable;
    View.OnClickListener listiner;

    public static FormNav createInstance(String title) {
        FormNav formNav = new FormNav();
        formNav.setType(12);
        formNav.setTitle(title);
        return formNav;
    }

    public FormNav setIcon(int drawable){
        this.drawable = drawable;
        return this;
    }
    public FormNav setClickListiner(View.OnClickListener listiner){
        this.listiner = listiner;
        return this;
    }

    public View.OnClickListener getListiner() {
        return listiner;
    }

    public int getIcon() {
        return drawable;
    }
}
