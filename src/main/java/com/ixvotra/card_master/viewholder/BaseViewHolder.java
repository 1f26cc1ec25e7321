/*
 * Base RecyclerView holder that sizes its item view from a card's span and height units;
 * subclasses override the empty bind to fill their own views. setFlex installs fresh
 * SpanLayoutParams, while the two private helpers change the item's current params in place, so
 * they need the item laid out by a StaggeredGridLayoutManager or FlexboxLayoutManager, or the cast
 * throws ClassCastException.
 */
package com.ixvotra.card_master.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.arasthel.spannedgridlayoutmanager.SpanLayoutParams;
import com.arasthel.spannedgridlayoutmanager.SpanSize;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.ixvotra.card_master.Helper;
import com.ixvotra.card_master.interfaces.BaseViewHolderInterface;
import com.ixvotra.card_master.models.BaseCard;

public class BaseViewHolder extends RecyclerView.ViewHolder implements BaseViewHolderInterface {
    public RecyclerView recyclerView;


    @Override
    public void bind(int position, BaseCard pf, Context context) {

    }

    public BaseViewHolder(View v) {
        super(v);
    }

   public void setFlex(BaseCard pf)
    {

        // Replaces any existing params, taking the card's span as the column count and getH as the
        // row count.
        itemView.setLayoutParams(new SpanLayoutParams(new SpanSize(pf.getSpan(), pf.getH())));



    }

    private void setStraggleDim(BaseCard pf)
    {

        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();

        // A unit is a quarter of Helper.screenwidth: with 1080 pixels the unit is 270, a half span
        // is 538 wide and a height of 2 gives 540. Spans other than the three constants leave the
        // width as it was.
        int unit=Helper.screenwidth/4;
        switch (pf.getSpan()) {
            case BaseCard.SPAN_QUARTER:
                lp.width = unit-2;
                break;
            case BaseCard.SPAN_HALF:
                lp.width = (unit*2)-2;
                break;
            default:


                break;

            case BaseCard.SPAN_FULL:
                lp.width = (unit*4)-2;
                break;

        }
        lp.height=pf.getH()*unit;



    }



    private void setFlexDim(BaseCard pf)
    {

        FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) itemView.getLayoutParams();

        // Ten pixels come off before dividing and there is no 2-pixel trim: 1080 gives a unit of
        // 267 (1070 / 4 in integer division), so a full span is 1068 wide, and max height is
        // pinned to the same value as height.
        int unit=(Helper.screenwidth-10)/4;
         lp.setFlexGrow(1.0f);
        switch (pf.getSpan()) {
            case BaseCard.SPAN_QUARTER:
                lp.setWidth(unit);
                break;
            case BaseCard.SPAN_HALF:
                lp.setWidth((unit*2));
                break;
            default:


                break;

            case BaseCard.SPAN_FULL:
                lp.setWidth((unit*4));
                break;

        }
        lp.setHeight(pf.getH()*unit);
        lp.setMaxHeight(pf.getH()*unit);



    }
}
