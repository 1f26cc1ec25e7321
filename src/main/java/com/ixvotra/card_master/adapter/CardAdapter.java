/*
 * Keeps an ordered list of BaseCard models and feeds it to a RecyclerView. Each card's type picks
 * a layout and view holder, and the holder's bind method fills in the view. Callers replace,
 * append to or clear the list, and each change triggers a full refresh through
 * notifyDataSetChanged. Cards can also be looked up by position or by tag.
 */
package com.ixvotra.card_master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixvotra.card_master.R;
import com.ixvotra.card_master.listiner.ReloadListener;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.viewholder.BaseViewHolder;
import com.ixvotra.card_master.viewholder.ColorBoxViewHolder;
import com.ixvotra.card_master.viewholder.DefaultViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ReloadListener {
    private List<BaseCard> mDataset;
    private Context mContext;
    /**
     * Highest position already animated by setAnimation; starting at -1 lets position 0 count as
     * new.
     */
    private int lastPosition = -1;
    View.OnClickListener mListener;


    public CardAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataset = new ArrayList<>();
    }

    /**
     * Replaces the contents instead of appending: an empty list empties the grid, and a null list
     * throws in addAll after the clear has already run.
     */
    public void addElements(List<BaseCard> cards) {
        mDataset.clear();
        mDataset.addAll(cards);
        notifyDataSetChanged();
    }

    public void addElement(BaseCard card) {
        mDataset.add(card);
        notifyDataSetChanged();
    }


    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
     */
    public BaseCard getValueAtIndex(int index) {
        return mDataset.get(index);
    }

    /**
     * Scans in list order, so with duplicate tags the earliest card wins; returns null when no
     * card has the tag.
     */
    public BaseCard getValueAtTag(int tag) {
        for (BaseCard card : mDataset) {
            if (card.getTag() == tag) {
                return card;
            }
        }
        return null;
    }

    /**
     * Returns the live backing list; edits made through it reach the RecyclerView only after one
     * of the notifying methods runs.
     */
    public List<BaseCard> getDataset() {
        return mDataset;
    }

    public View.OnClickListener getValueChangeListener() {
        return mListener;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card's own type constant becomes the view type, which onCreateViewHolder then maps
        // to a layout.
        return mDataset.get(position).getType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // For example, a card of type 5 (TYPE_COLOR_BOX_SORTSLIDE) inflates
        // color_box_card_sortslide into a ColorBoxViewHolder. The five color-box types share one
        // holder class and differ only in layout. TYPE_HEADER and any unlisted type get the
        // default layout.
        switch (viewType) {
            case BaseCard.TYPE_HEADER:
                // attachToRoot is false because the RecyclerView attaches item views itself.
                return new DefaultViewHolder(inflater.inflate(R.layout.builder_card_default, parent, false));
            case BaseCard.TYPE_COLOR_BOX:
                return new ColorBoxViewHolder(inflater.inflate(R.layout.color_box_card, parent, false));
            case BaseCard.TYPE_COLOR_BOX_SORT:
                return new ColorBoxViewHolder(inflater.inflate(R.layout.color_box_card_sort, parent, false));
            case BaseCard.TYPE_COLOR_BOX_FAIL:
                return new ColorBoxViewHolder(inflater.inflate(R.layout.color_box_card_fail, parent, false));
            case BaseCard.TYPE_COLOR_BOX_SORTSLIDE:

                return new ColorBoxViewHolder(inflater.inflate(R.layout.color_box_card_sortslide, parent, false));
            case BaseCard.TYPE_COLOR_BOX_DONE:
                return new ColorBoxViewHolder(inflater.inflate(R.layout.color_box_card_done, parent, false));
            default:
                return new DefaultViewHolder(inflater.inflate(R.layout.builder_card_default, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        BaseCard currentObject = mDataset.get(position);
        // Passes the context given to the constructor, not the parent view's context.
        holder.bind(position, currentObject, mContext);

    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    @Override
    public void updateValue(int position, String updatedValue) {
    }
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            // Slides in from the left over 3000 ms, only for positions beyond the last one
            // animated, so scrolling back does not replay it.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            animation.setDuration(3000);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void clear()
    {
        mDataset.clear();
        notifyDataSetChanged();
    }
}
