// Stand-in for the flexbox layout library (com.google.android.flexbox), whose served builds need
// AndroidX, which this app does not use. Written from the app's callers; members are limited to
// what the app calls.
package com.google.android.flexbox;

import android.support.v7.widget.RecyclerView;

public class FlexboxLayoutManager {

    /**
     * Item layout params with a flex grow factor and a maximum height.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        float flexGrow;
        int maxHeight = Integer.MAX_VALUE;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
}
