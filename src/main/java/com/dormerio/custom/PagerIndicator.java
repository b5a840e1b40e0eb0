/*
 * Draws a row of page dots, filling the current one white and the rest with indicator_dark. set
 * stores the position and count and invalidates the view so it redraws.
 */
package com.dormerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dormerio.R;

public class PagerIndicator extends View {
    int total=0,current=0;
    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returning when total is below 2 also keeps total-1 from being zero in the spacing
        // division.
        if(total<2 || current<0)
            return;
        int width=canvas.getWidth();
        int height=canvas.getHeight();
        // Dots fill the view edge to edge: width 100, height 20 and total 3 give radius 10, space
        // 40 and centres at 10, 50 and 90.
        int radius=height/2;
        int space=(width-(radius*2))/(total-1);
        Paint darkPaint=new Paint();
        darkPaint.setColor(getResources().getColor(R.color.indicator_dark));
        Paint whitePaint=new Paint();
        whitePaint.setColor(getResources().getColor(android.R.color.white));
        for(int i=0;i<total;i++)
        {
            Paint paint=(i==current)?whitePaint:darkPaint;
            canvas.drawCircle((i*space)+radius,radius,radius,paint);
        }
    }
    public void set(int current, int total)
    {
        this.current=current;
        this.total=total;
        invalidate();
    }
}
