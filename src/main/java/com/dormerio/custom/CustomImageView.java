/*
 * Image view whose measured height is its width divided by ratio.
 */
package com.dormerio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {

    /**
     * Width-to-height ratio; subclasses can change it.
     */
    protected double ratio=3;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);


        // A zero size in either spec falls back to default measuring; otherwise width 900 with
        // ratio 3 gives height 300.
        if(width==0 || height ==0) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }else {
            setMeasuredDimension(width, (int)((double)width/ratio));
        }

    }

}
