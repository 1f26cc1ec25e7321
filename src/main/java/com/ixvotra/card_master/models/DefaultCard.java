/*
 * Plain card model that adds a background color to BaseCard and narrows the chained setters'
 * return type to DefaultCard. createInstance leaves the type at 0 (TYPE_HEADER), which CardAdapter
 * renders with the default layout.
 */
package com.ixvotra.card_master.models;

public class DefaultCard extends BaseCard {

    private int bg_color;
    @Override
    public DefaultCard setImageID(int mImageID) {
        return ( DefaultCard)super.setImageID(mImageID);
    }

    public static DefaultCard createInstance()
    {
        return new DefaultCard();
    }
    public DefaultCard setTitle(String mTitle) {
        return ( DefaultCard)super.setTitle(mTitle);
    }

    public DefaultCard setSort(String mSort) {
        return ( DefaultCard)super.setSort(mSort);
    }

    public  DefaultCard setValue(String mValue) {
        return ( DefaultCard)super.setValue(mValue);
    }

    public int getBgColor() {
        return bg_color;
    }

    public DefaultCard setBgColor(int t) {
        this.bg_color=t;
        return this;
    }

}
