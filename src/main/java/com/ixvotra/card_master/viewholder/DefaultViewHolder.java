/*
 * Fills a simple card with image, background color, title and value text; it reads getBgColor, so
 * the card must be a ColorBoxCard.
 */
package com.ixvotra.card_master.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotra.card_master.R;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;

public class DefaultViewHolder  extends BaseViewHolder {


    public ImageView icon;
    public TextView   title,description;


    public DefaultViewHolder(View v)
    {
        super(v);
        icon=v.findViewById(R.id.card_img);
        title=v.findViewById(R.id.card_title);
        description=v.findViewById(R.id.card_desc);
    }



    @Override
    public void bind(int position, BaseCard pf,Context ctx) {
          // Any other card type throws ClassCastException here, before any view changes.
          final ColorBoxCard p=(ColorBoxCard)pf;
        icon.setImageResource(pf.getImageID());
        icon.setBackgroundColor(p.getBgColor());
        title.setText(pf.getTitle());
        description.setText(pf.getValue());
    }
}
