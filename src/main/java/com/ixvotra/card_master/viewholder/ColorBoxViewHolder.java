/*
 * Holds the views of a color-box card and fills them from a ColorBoxCard: thumbnail, title, sort,
 * serial and value text, a pulsing status light while the card is tracking, and a click handler
 * that forwards to the card's listiner.
 */
package com.ixvotra.card_master.viewholder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotra.card_master.R;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;

import org.json.JSONException;

public class ColorBoxViewHolder extends BaseViewHolder {

    public ImageView icon, item_up, item_down;
    public ImageView  status_icon;
    public TextView title, sort, serial, subtitle;
    public CardView cardView;
    public LinearLayout layout;
    RecyclerView.Recycler recycler;
    Animation StoryAnimation;


    public ColorBoxViewHolder(View v) {
        super(v);
        layout = v.findViewById(R.id.top_layout);
        icon = v.findViewById(R.id.img_thumbnail);
        status_icon = v.findViewById(R.id.status_light);
        title = v.findViewById(R.id.title);
        sort = v.findViewById(R.id.sort);
        serial = v.findViewById(R.id.serial);
        subtitle = v.findViewById(R.id.subtitle);
        cardView = v.findViewById(R.id.card_view);
        // Loaded once per holder and reused on every later bind of that holder.
        StoryAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.status_anim);

    }

    @Override
    public void bind(int position, final BaseCard pf, Context ctx) {
        // A card of any other BaseCard subclass throws ClassCastException here, before any view is
        // filled.
        final ColorBoxCard p = (ColorBoxCard) pf;
        icon.setImageResource(pf.getImageID());
        title.setText(pf.getTitle());
        sort.setText(pf.getSort());
        serial.setText(p.getSerialnumber());
        subtitle.setText(pf.getValue());
        if(p.isTracking()) {
            status_icon.setVisibility(View.VISIBLE);
           // Resetting first makes a rebound holder restart the pulse from the beginning instead
           // of carrying on the earlier run.
           StoryAnimation.reset();
           status_icon.startAnimation(StoryAnimation);
        }
        else {
            // GONE rather than INVISIBLE, so an untracked card gives the light's space back to the
            // layout.
            status_icon.setVisibility(View.GONE);
        }

        // When listiner is null, the listener of an earlier bind of this holder is cleared.
        if (p.listiner == null)
            cardView.setOnClickListener(null);
        else
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A JSONException from the listener is only printed; the click has no
                        // other effect.
                        p.listiner.onItemClicked(p,v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

    }
    

}
