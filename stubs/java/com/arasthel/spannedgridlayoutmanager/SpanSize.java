// Stand-in for SpannedGridLayoutManager (com.arasthel.spannedgridlayoutmanager), which no
// registry serves. Written from the app's callers; members are limited to what the app calls.
package com.arasthel.spannedgridlayoutmanager;

/**
 * How many columns (width) and rows (height) an item spans.
 */
public class SpanSize {

    final int width;
    final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
