package me.ixnevia.formmaster.model;

/**
 * One row of a form. The type picks the row's holder in FormAdapter. Setters return this so calls
 * can be chained; subclasses narrow the return type.
 */
public class BaseFormElement {

    private int mTag;
    private int mType;
    private String mTitle;
    private String mValue;
    private String mHint;
    private boolean mRequired;
    private Class<?> mActivity;

    public BaseFormElement setTag(int mTag) {
        this.mTag = mTag;
        return this;
    }

    public BaseFormElement setType(int mType) {
        this.mType = mType;
        return this;
    }

    public BaseFormElement setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public BaseFormElement setValue(String mValue) {
        this.mValue = mValue;
        return this;
    }

    public BaseFormElement setHint(String mHint) {
        this.mHint = mHint;
        return this;
    }

    public BaseFormElement setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The activity a navigation row opens; null lets the row use its own click listener.
     */
    public Class<?> getActivity() {
        return mActivity;
    }
}
