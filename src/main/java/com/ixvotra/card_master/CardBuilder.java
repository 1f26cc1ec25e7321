/*
 * Wires a RecyclerView to a new CardAdapter in a vertical grid with the given column count, and
 * records the screen width in Helper. After that it passes card list changes and tag lookups on to
 * that adapter. Every other method uses the adapter that the constructor creates.
 */
package com.ixvotra.card_master;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixvotra.card_master.adapter.CardAdapter;
import com.ixvotra.card_master.models.BaseCard;

import java.util.List;

public class CardBuilder {

    private CardAdapter mCardAdapter;
    private int          cols;

    /**
     * The context must be an Activity, because its window manager is read for the display size;
     * any other Context fails the cast.
     */
    public CardBuilder(Context context,RecyclerView rv,int cols)
    {
        // Must be set before initializeCardBuildHelper, which uses it as the grid's span count.
        this.cols=cols;
        initializeCardBuildHelper(context, rv, null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Width in pixels goes into a static field, so later readers see the value from the most
        // recently built CardBuilder.
        Helper.screenwidth=displayMetrics.widthPixels;
    }

    private void initializeCardBuildHelper(Context context, RecyclerView recyclerView, View.OnClickListener listener) {
        // The only call passes a null listener, so the adapter's getValueChangeListener returns
        // null.
        mCardAdapter = new CardAdapter(context, listener);
        GridLayoutManager lm=new GridLayoutManager(context, cols);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        // With false, rows fill from the top, so the first card appears at the top of the grid.
        lm.setStackFromEnd(false);
        recyclerView.setLayoutManager(lm);
        int resId = R.anim.layout_animation_from_bottom;
        // Loaded but not applied to the RecyclerView
        AnimationUtils.loadLayoutAnimation(context, resId);
        recyclerView.setAdapter(mCardAdapter);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces every card in the grid with the given list rather than appending, as
     * CardAdapter.addElements clears first.
     */
    public void addFormElements(List<BaseCard> cards) {
        mCardAdapter.addElements(cards);
    }

    public void clearElements()
    {
        mCardAdapter.clear();
    }

    /**
     * Returns the first card whose tag equals tag, or null when none matches.
     */
    public BaseCard getFormElement(int tag) {

        return mCardAdapter.getValueAtTag(tag);

    }
}
