/*
 * Card model for the colored-box layouts, adding a serial number, a background color, a tracking
 * flag and a click callback to BaseCard. It overrides the inherited setters to return
 * ColorBoxCard, so chained calls keep the subclass type. The casts hold because each base setter
 * returns this. createInstance turns a numeric code into one of the color-box type constants.
 */
package com.ixvotra.card_master.models;

import com.ixvotra.card_master.listiner.OnClickListiner;

public class ColorBoxCard  extends BaseCard  {
    private int shomare;
    private String serialnumber;
    private int bg_color;
    private boolean _isTracking;
    /**
     * Public, so it can be read or replaced directly as well as through setOnClickListiner.
     */
    public OnClickListiner listiner;

    @Override
    public ColorBoxCard setImageID(int mImageID) {
        return ( ColorBoxCard)super.setImageID(mImageID);
    }
    public  ColorBoxCard setOnClickListiner(OnClickListiner onClickListiner)
    {
        this.listiner=onClickListiner;

        return this;
    }
    /**
     * Only codes 1, 3, 4, 5 and 6 set a type, and code 3 yields TYPE_COLOR_BOX_SORT, whose value
     * is 2. Any other code, such as 2, leaves the type at its default 0 (TYPE_HEADER), which
     * CardAdapter shows with the default layout.
     */
    public static ColorBoxCard createInstance(int CBtype) {
        ColorBoxCard cb = new ColorBoxCard();
        if (CBtype==1)
        {cb.setType(TYPE_COLOR_BOX);}
        if (CBtype==4)
        {cb.setType(TYPE_COLOR_BOX_FAIL);}
        if (CBtype==3)
        {cb.setType(TYPE_COLOR_BOX_SORT);}
        if (CBtype==5)
        {cb.setType(TYPE_COLOR_BOX_SORTSLIDE);}
        if (CBtype==6)
        {cb.setType(TYPE_COLOR_BOX_DONE);}

        return cb;
    }
    public ColorBoxCard setTitle(String mTitle) {
        return ( ColorBoxCard)super.setTitle(mTitle);
    }

    public ColorBoxCard setSort(String mSort) {
        return ( ColorBoxCard)super.setSort(mSort);
    }

    /**
     * Stores the serial number shown on the card.
     */
    public ColorBoxCard setSerial(String serial) {
        serialnumber= serial;
        return this;
    }


    public String getSerialnumber(){
        return serialnumber;
    }
    public  ColorBoxCard setValue(String mValue) {
        return ( ColorBoxCard)super.setValue(mValue);
    }
    public  ColorBoxCard setSpan(int mSpan) {
        return ( ColorBoxCard)super.setSpan(mSpan);
    }
    public  ColorBoxCard setH(int hFactor) {
        return ( ColorBoxCard)super.setH(hFactor);
    }

    public int getBgColor() {
        return bg_color;
    }

    public ColorBoxCard setBgColor(int t) {
        this.bg_color=t;
        return this;
    }
    public ColorBoxCard setTracking(boolean b)
    {
        this._isTracking=b;
        return this;
    }

    public boolean isTracking()
    {
        return _isTracking;
    }
}
