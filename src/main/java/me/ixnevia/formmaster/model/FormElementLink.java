/*
 * Defines a clickable form element of type 14 that carries a ViewClicked listener. createInstance
 * sets the type. The overridden setters only narrow the return type of the BaseFormElement
 * setters, so chained calls keep returning FormElementLink.
 */
package me.ixnevia.formmaster.model;

import me.ixnevia.formmaster.listener.ViewClicked;

public class FormElementLink extends BaseFormElement{
    /**
     * Public, and null until setClickListiner is called, so code that reads it must allow for
     * null.
     */
    public ViewClicked listener;

    public static FormElementLink createInstance() {
        FormElementLink formElement = new FormElementLink();
         formElement.setType(14);
        return formElement;
    }

    public FormElementLink setClickListiner(ViewClicked listiner){
        this.listener = listiner;
        return this;
    }

    @Override
    public FormElementLink setTag(int mTag) {
        // The cast succeeds only if the base setter returns this same object.
        return (FormElementLink) super.setTag(mTag);
    }

    @Override
    public FormElementLink setType(int mType) {
        return (FormElementLink) super.setType(mType);
    }

    @Override
    public FormElementLink setTitle(String mTitle) {
        return (FormElementLink) super.setTitle(mTitle);
    }

    @Override
    public FormElementLink setValue(String mValue) {
        return (FormElementLink) super.setValue(mValue);
    }

    @Override
    public FormElementLink setHint(String mHint) {
        return (FormElementLink) super.setHint(mHint);
    }

    @Override
    public FormElementLink setRequired(boolean required) {
        return (FormElementLink) super.setRequired(required);
    }
}
