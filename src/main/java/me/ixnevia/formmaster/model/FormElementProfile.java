/*
 * Models a profile element of type 13 with a username, a description and an optional Bitmap. It
 * has two separate callbacks: AvatarClick for the avatar and ViewClicked for the element itself.
 * Every setter returns this so a profile can be set up in one chain, and the overridden base
 * setters cast the base result back to this type to keep the chain typed. Both listeners are
 * public fields that stay null unless they are set.
 */
package me.ixnevia.formmaster.model;

import android.graphics.Bitmap;

import me.ixnevia.formmaster.listener.AvatarClick;
import me.ixnevia.formmaster.listener.ViewClicked;

public class FormElementProfile extends BaseFormElement {
    private String description;
    private String username;
    private Bitmap bitmap;

    public AvatarClick listener;
    public ViewClicked clickListener;

    /**
     * Replaces any earlier avatar listener, and passing null clears it.
     */
    public FormElementProfile setAvatarClick(AvatarClick ins){
        this.listener = ins;
        return this;
    }

    public FormElementProfile setClickListiner(ViewClicked listiner){
        clickListener = listiner;
        return this;
    }

    public static FormElementProfile createInstance() {
        FormElementProfile formProfile= new FormElementProfile();
        formProfile.setType(13);
        // The bitmap starts as null, so consumers must handle a missing image until setBitmap is
        // called.
        formProfile.bitmap = null;
        return formProfile;
    }

    @Override
    public FormElementProfile setTag(int mTag) {
        // The cast relies on the base setter returning this same object.
        return (FormElementProfile) super.setTag(mTag);
    }

    @Override
    public FormElementProfile setType(int mType) {
        return (FormElementProfile) super.setType(mType);
    }

    @Override
    public FormElementProfile setTitle(String mTitle) {
        return (FormElementProfile) super.setTitle(mTitle);
    }

    @Override
    public FormElementProfile setValue(String mValue) {
        return (FormElementProfile) super.setValue(mValue);
    }

    @Override
    public FormElementProfile setHint(String mHint) {
        return (FormElementProfile) super.setHint(mHint);
    }

    @Override
    public FormElementProfile setRequired(boolean required) {
        return (FormElementProfile) super.setRequired(required);
    }

    public String getUsername() {
        return username;
    }

    public FormElementProfile setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public FormElementProfile setDescription(String description) {
        this.description = description;
        return this;
    }

    public FormElementProfile setBitmap(Bitmap bm){
        this.bitmap=bm;
        return this;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }

}
