/*
 * Callback receiving a dragged card and its view; handlers may throw JSONException.
 */
package com.ixvotra.card_master.listiner;

import android.view.View;

import com.ixvotra.card_master.models.BaseCard;

import org.json.JSONException;

public interface OnDragListiner {
     void onItemDraged(BaseCard card, View view) throws JSONException;
}
