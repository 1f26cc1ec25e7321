/*
 * Builds a switch form element of type 11 with a positive and a negative text. createInstance sets
 * the type, and setSwitchTexts stores both texts together; they stay null until it is called. The
 * overridden base setters narrow their return type, so chains stay typed as FormElementSwitch.
 */
package me.ixnevia.formmaster.model;

public class FormElementSwitch extends BaseFormElement {

    private String positiveText;
    private String negativeText;

    public static FormElementSwitch createInstance() {
        FormElementSwitch formElement = new FormElementSwitch();
        formElement.setType(11);
        return formElement;
    }

    @Override
    public FormElementSwitch setTag(int mTag) {
        return (FormElementSwitch) super.setTag(mTag);
    }

    @Override
    public FormElementSwitch setType(int mType) {
        return (FormElementSwitch) super.setType(mType);
    }

    @Override
    public FormElementSwitch setTitle(String mTitle) {
        return (FormElementSwitch) super.setTitle(mTitle);
    }

    @Override
    public FormElementSwitch setValue(String mValue) {
        return (FormElementSwitch) super.setValue(mValue);
    }

    @Override
    public FormElementSwitch setHint(String mHint) {
        return (FormElementSwitch) super.setHint(mHint);
    }

    @Override
    public FormElementSwitch setRequired(boolean required) {
        return (FormElementSwitch) super.setRequired(required);
    }

    /**
     * Both texts are set in one call, so changing one means passing the other again.
     */
    public FormElementSwitch setSwitchTexts(String positive, String negative) {
        this.positiveText = positive;
        this.negativeText = negative;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
