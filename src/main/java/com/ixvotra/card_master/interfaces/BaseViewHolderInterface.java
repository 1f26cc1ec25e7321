/*
 * Fills a view from a card, given its list position and a context.
 */
package com.ixvotra.card_master.interfaces;

import android.content.Context;

import com.ixvotra.card_master.models.BaseCard;

public interface BaseViewHolderInterface {
    void bind(int position, BaseCard baseCard,Context context);
}
