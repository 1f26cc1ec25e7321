/*
 * Model for one grid card, built through chained setters that each return the same instance, so
 * subclasses can override them with a narrower return type. Its type constant selects the layout
 * in CardAdapter, and its tag identifies it for lookups. The getters for sort, value and hint
 * return defaults when those strings are unset.
 */
package com.ixvotra.card_master.models;

public class BaseCard {

    /**
     * View-type codes that CardAdapter maps to layouts; 3 is not assigned, and values outside this
     * set fall back to the default layout there.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_COLOR_BOX = 1;
    public static final int TYPE_COLOR_BOX_SORT = 2;
    public static final int TYPE_COLOR_BOX_FAIL = 4;
    public static final int TYPE_COLOR_BOX_SORTSLIDE = 5;
    public static final int TYPE_COLOR_BOX_DONE = 6;


    public static final int SPAN_QUARTER = 1;
    public static final int SPAN_HALF = 2;
    public static final int SPAN_THIRD = 3;
    public static final int SPAN_FULL = 4;
    /**
     * Matched by CardAdapter.getValueAtTag; nothing in this class keeps tags unique.
     */
    private int mTag;
    private int mType;
    private int mSpan;
    private String mTitle;
    /**
     * Public, so it can be set without setValue; getValue still turns null into an empty string.
     */
    public String mValue;
    private String mHint;
    private String mSort;
    private boolean mRequired;
    private int mImageID;

    public int getImageID() {
        return mImageID;
    }

    public BaseCard setImageID(int mImageID) {
        this.mImageID = mImageID;
        return this;
    }

    public BaseCard setTag(int mTag) {
        this.mTag = mTag;
        return this;
    }

    public BaseCard setType(int mType) {
        this.mType = mType;
        return this;
    }

    public BaseCard setSpan(int mSpan) {
        this.mSpan = mSpan;
        return this;
    }

    /**
     * Height factor, 1 unless setH changes it.
     */
    private int hFactor = 1;

    public BaseCard setH(int hFactor) {
        this.hFactor = hFactor;
        return this;
    }

    public BaseCard setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }
    public BaseCard setSort(String mSort) {
        this.mSort = mSort;
        return this;
    }

    public BaseCard setValue(String mValue) {
        this.mValue = mValue;
        return this;
    }

    public BaseCard setHint(String mHint) {
        this.mHint = mHint;
        return this;
    }

    public BaseCard setRequired(boolean required) {
        mRequired = required;
        return this;
    }


    public int getTag() {
        return mTag;
    }

    public int getType() {
        return mType;
    }

    public int getSpan() {
        return mSpan;
    }

    public int getH()
    {
        return hFactor;
    }

    public String getTitle() {
        return mTitle;
    }
    public String getSort() {
        // An unset sort reads as the string "0" rather than null.
        return mSort==null?"0":mSort;
    }
    public String getValue() {
        // Null becomes "" here and in getHint, but getTitle has no such default and can return
        // null.
        return mValue == null ? "":mValue;
    }

    public String getHint() {
        return mHint == null ? "":mHint;
    }

    public boolean isRequired() {
        return mRequired;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset strings show as null even where the getters would return
        // defaults; span, height factor and image id are left out.
        return "BaseCard{" +
                "mTag=" + mTag +
                ", mType=" + mType +
                ", mTitle='" + mTitle + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mHint='" + mHint + '\'' +
                ", mSort='" + mSort + '\'' +
                ", mRequired=" + mRequired +
                '}';
    }
}
