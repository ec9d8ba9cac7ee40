/*
 * Measures an image view so that, when bounds adjustment is on and only one side is fixed, the
 * other side follows the image's aspect ratio. setOverrideSize and setAdjustViewBounds store state
 * that onMeasure reads on each pass. In every other case measuring falls through to the base
 * class. The derived side is capped by the spec's size, unless some ancestor delays its children's
 * pressed state; then the derived side is left uncapped.
 */
package com.mirarix.imagesearch.download.CustomWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * ImageView that, when view-bound adjustment is on and exactly one dimension is EXACTLY, derives
 * the other from an aspect ratio. The ratio comes from the override size if both values are
 * non-zero, otherwise from the drawable's intrinsic size. With neither, Android measures.
 */
public class AdjustableImageView extends AppCompatImageView {


    /**
     * Override aspect size. It is used only when both values are non-zero; zero in either one
     * falls back to the drawable's intrinsic size.
     */
    private int boundsWidth  = 0;
    private int boundsHeight = 0;
    /**
     * Set only through setAdjustViewBounds and read by onMeasure to decide whether to derive a
     * side.
     */
    boolean adjustViewBounds;

    public AdjustableImageView(Context context)
    {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the size onMeasure uses for its ratio. It does not request a new layout, so the
     * change shows on the next measure pass.
     */
    public void setOverrideSize(int width, int height)
    {
        boundsWidth = width;
        boundsHeight = height;
    }
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds=adjustViewBounds;
        // The base class still gets the flag, so its own measuring honours it when onMeasure
        // defers to it.
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A ratio needs either a drawable or a full override size; with neither, the base class
        // measures.
        if (adjustViewBounds && (getDrawable() != null || (boundsWidth != 0 && boundsHeight != 0))) {

            int resource_width=0;
            int resource_height=0;
            Drawable mDrawable;
            // The override size wins over the drawable only when both of its values are non-zero.
            if (boundsWidth == 0 || boundsHeight == 0) {
                mDrawable = getDrawable();
                resource_width = mDrawable.getIntrinsicWidth();
                resource_height = mDrawable.getIntrinsicHeight();
            }
            else
            {
                resource_width=boundsWidth;
                resource_height=boundsHeight;
            }

            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
            // Example: an intrinsic size of 400x300 with an EXACTLY height of 150 gives a
            // desiredWidth of 400*150/300 = 200. With an AT_MOST width of 500, the measured size
            // is min(200, 500) = 200 by 150.
            if (hMode == View.MeasureSpec.EXACTLY && wMode != View.MeasureSpec.EXACTLY) {
                // assume height is constant
                // adjust width
                int desiredWidth = resource_width * height / resource_height;
                // Under a press-delaying ancestor the derived width is not capped by the spec's
                // width.
                if(hasPressDelayingParent()) {
                    setMeasuredDimension(desiredWidth, height);
                }else{
                    setMeasuredDimension(Math.min(desiredWidth, width), height);
                }
            } else if (wMode == View.MeasureSpec.EXACTLY && hMode != View.MeasureSpec.EXACTLY) {
                // assume width is constant
                // adjust height
                int desiredHeight = resource_height * width / resource_width;
                if(hasPressDelayingParent()) {
                    setMeasuredDimension(width, desiredHeight);
                }else
                {
                    setMeasuredDimension(width, Math.min(desiredHeight, height));
                }
            } else {
                // either both constants, or both independent - defer to Android:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }

    /**
     * Walks up the ancestors while each one is a ViewGroup. It returns true at the first one whose
     * shouldDelayChildPressedState is true, and false once it reaches a parent that is not a
     * ViewGroup, or no parent.
     */
    private boolean hasPressDelayingParent() {
        boolean delaysClicks = false;
        ViewParent parent = getParent();
        while(!delaysClicks && parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            if(viewGroup.shouldDelayChildPressedState()) {
                delaysClicks = true;
            } else {
                parent = parent.getParent();
            }
        }
        return delaysClicks;
    }


}
