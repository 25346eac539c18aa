/*
 * Measures an image view so that its drawable, scaled evenly, covers at least the full width and
 * height the parent offers while keeping its aspect ratio. When there is no drawable the view
 * takes no space, and when the drawable has no usable size the normal ImageView measurement
 * applies.
 */
package com.ixtadex.nvkc.managers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BackgroundImageView extends ImageView {

    public BackgroundImageView(Context context) {
        super(context);
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                int dWidth = d.getIntrinsicWidth();
                int dHeight = d.getIntrinsicHeight();
                // A drawable without intrinsic size (-1) or with a zero side gets the default
                // ImageView measurement.
                if (dWidth <= 0 || dHeight <= 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                // Only the sizes of the specs are read and their modes are ignored. The larger
                // ratio makes the scaled drawable cover both sides. For example, a 100x50 drawable
                // in a 300x300 spec gives ratios 6 and 3, so the view measures 600x300. Width is
                // rounded up and height is truncated.
                float heightRatio = (float) MeasureSpec.getSize(heightMeasureSpec) / dHeight;
                float widthRatio = (float) MeasureSpec.getSize(widthMeasureSpec) / dWidth;
                setMeasuredDimension((int) Math.ceil(dWidth * Math.max(heightRatio, widthRatio)), (int) (dHeight * Math.max(heightRatio, widthRatio)));
            }
        } catch (Exception e) {
            // Any other failure falls back to the default ImageView measurement too.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
