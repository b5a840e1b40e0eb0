/*
 * Paints a bar whose darker fill covers current/total of the width, with a centred caption of a
 * prefix, current, a fixed separator word and total. Values arrive through set, which redraws;
 * while total is zero only the background is painted.
 */
package com.dormerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomCategoryProgressView extends View {

    int total = 0;
    int current = 0;
    String texttab = "";

    public CustomCategoryProgressView(Context context) {
        super(context);
    }

    public CustomCategoryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set(int total, int current, String texttab) {
        this.total = total;
        this.current = current;
        this.texttab = texttab;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {



        canvas.drawColor(getResources().getColor(R.color.colorPrimaryDark));

        int width=canvas.getWidth();
        int height=canvas.getHeight();

        // Avoids dividing by zero; the background drawn above still shows.
        if(total==0)return;

        Paint fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.colorPrimaryVeryDark));
        // For width 400, current 3 and total 12 the fill ends at x = 100.
        canvas.drawRect(0, 0, (int)((double)width*((double)current/(double)total)) ,height,fillPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(android.R.color.white));
        textPaint.setTextSize((int)(height*.5));
        textPaint.setTypeface(Util.getPrimaryTypeFace(getContext()));

        String text=texttab+current+" از "+total;

        Rect bounds = new Rect();
        textPaint.getTextBounds(text,0,text.length(),bounds);

        // Subtracting the bounds' centre puts the text's visual centre, not its baseline, at the
        // middle of the view.
        double x = (width / 2) -  bounds.exactCenterX();
        double y = (height / 2) - bounds.exactCenterY() ;

        canvas.drawText(text,
                (float) x, (float) y, textPaint);

    }

}
