/*
 * Bundles FrameLayout.LayoutParams with a left, top, width and height rectangle. The constructor
 * takes left before top and stores every value unchanged.
 */
package com.elvitec;

import android.widget.FrameLayout;

public class PlacedView {
    public FrameLayout.LayoutParams params;
    public int top;
    public int left;
    public int width;
    public int height;

    public PlacedView(FrameLayout.LayoutParams params, int left, int top, int width, int height) {
        this.top = top;
        this.left = left;
        this.params = params;
        this.width = width;
        this.height = height;
    }
}
