// Stand-in for SpannedGridLayoutManager (com.arasthel.spannedgridlayoutmanager), which no
// registry serves. Written from the app's callers; members are limited to what the app calls.
package com.arasthel.spannedgridlayoutmanager;

import android.support.v7.widget.RecyclerView;

/**
 * Item layout params that carry the item's SpanSize; the item fills the width and wraps its
 * content in height.
 */
public class SpanLayoutParams extends RecyclerView.LayoutParams {

    final SpanSize spanSize;

    public SpanLayoutParams(SpanSize spanSize) {
        super(MATCH_PARENT, WRAP_CONTENT);
        this.spanSize = spanSize;
    }
}
