/*
 * Draws a row of numbered step circles joined by a bar, colours each by its status code,
 * highlights the current step, and lets a tap pick a step. set stores the status array and current
 * index, scrolls an enclosing HorizontalScrollView to centre that step, redraws and notifies the
 * listener; moveNext, movePrevious and taps all go through set. onDraw records the width and
 * derives radius and spacing from the canvas, and set, onMeasure and touch handling reuse those
 * values, so layout settles over more than one pass. When the steps do not fit the screen,
 * onMeasure widens the view so it can scroll.
 */
package com.dormerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomProgress extends View {


    /**
     * Status codes held per step in statusArray; SUCCESS and FinishAttemp count as finished when a
     * default current step is chosen.
     */
    public static int FAILED = -1;
    public static int NOTHING = 0;
    public static int SUCCESS = 1;
    public static int FinishAttemp = 2;
    public static int BLUE = -2;

    public int total = 0;
    public int current = 0;


    /**
     * False until set is first called; onDraw draws nothing before that.
     */
    boolean set;
    Context myContext;
    int[] statusArray;
    /**
     * Both come from the last onDraw and are 0 before the first draw.
     */
    int radius = 0;
    int space = 0;


    public CustomProgress(Context context) {
        super(context);
        myContext=context;

    }

    public CustomProgress( Context context,  AttributeSet attrs) {
        super(context, attrs);

        myContext=context;

    }


    /**
     * Canvas width from the last draw, recorded even before set so that set can compute the scroll
     * position.
     */
    int viewWidth;

    /**
     * index -1 picks the first unfinished step; total is the array's length, so array must not be
     * null.
     */
    public void set(int[] array, int index) {
        set = true;
        statusArray = array;

        this.current = index;
        this.total = statusArray.length;

        // -1 means: select the first step after the finished ones
        if(this.current == -1){
            this.current =calculateCurrent();
        }

        try {
            if (total < 2) {

            } else {
                // Only a HorizontalScrollView two levels up is scrolled; any exception here, such
                // as a null parent before attachment, is swallowed.
                ViewParent parent = getParent().getParent();

                if (parent instanceof HorizontalScrollView) {

                    // scroll so that the current step is centered on screen
                    int position =
                            (int) ((double) (viewWidth - (radius * 2)) *
                                    ((double) (this.current) / (double) (total -1)));

                    // Because space + 2r = (viewWidth - 2r) / (total - 1), the first term is the
                    // step's centre minus r; adding r and the padding gives its x in the scroll
                    // content. For width 600, r 30, total 5 and current 2 that is 270 + 30 +
                    // padding, less half the screen.
                    position +=
                            getResources().getDimensionPixelOffset(R.dimen.general_padding) +
                            radius
                            -  Util.getScreenWidth(getContext()) / 2;
                    ((HorizontalScrollView) parent).scrollTo(position, 0);

                }
            }
        }catch (Exception e){

        }

        // The listener fires on every set, including those from taps and moves.
        invalidate();
        if (callback != null)
            callback.onChanged(total, this.current);
    }

    public interface OnProgressBarPositionChanged {
        void onChanged(int total, int current);
    }

    OnProgressBarPositionChanged callback;

    public void setCallback(OnProgressBarPositionChanged callbackj) {
        this.callback = callbackj;
    }


    /**
     * Returns the index after the leading run of SUCCESS or FinishAttemp steps, capped at the last
     * step: [1,2,0,-1] gives 2, [1,1,1] gives 2, an array starting with any other status gives 0,
     * and an empty array gives -1.
     */
    private int calculateCurrent() {
        int result = -1;

        for(int i=0; i<statusArray.length; i++){
                if(statusArray[i] == SUCCESS || statusArray[i] == FinishAttemp){
                    result = i;

                }else{
                    break;
                }
        }
        if(result < total-1 ){
            result++;

        }

        return result;

    }

    /**
     * Does nothing at the last step; otherwise goes through set, so scroll, redraw and the
     * listener follow.
     */
    public void moveNext() {
        if (current >= total - 1)
            return;
        current++;
        set(statusArray, current);
    }

    /**
     * Does nothing at the first step.
     */
    public void movePrevious() {
        if (current <= 0)
            return;
        current--;
        set(statusArray, current);
    }


    @Override
    public void onDraw(Canvas canvas) {
        viewWidth = canvas.getWidth();


        if (!set) return;

        // Any exception while drawing is swallowed, leaving the rest of the frame undrawn.
        try {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Circles span the full height; height 60 gives radius 30.
            radius = height / 2;

            if (total < 2) {
                space = 0;
            } else {
                // Gap between neighbouring circles: width 600, total 5 and radius 30 give (600 -
                // 300) / 4 = 75, so centres fall at 30, 165, 300, 435 and 570, and the last circle
                // touches the right edge.
                space = (int) ((double) (width - (total * 2 * radius)) / (double) (total - 1));
            }

            // not enough room: let onMeasure widen the view
            if (space < 0) {
                requestLayout();
                invalidate();
                return;
            }

            // The text size equals the radius, and the baseline radius + textSize/4 used below
            // places the numbers near the circle centre.
            int textSize = radius;

            Paint textPaint = new Paint();
            textPaint.setColor(getResources().getColor(R.color.progress_text_color));
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Util.getPrimaryTypeFace(myContext));
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            Paint fillPaint = new Paint();
            fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            fillPaint.setColor(getResources().getColor(R.color.gray_dark));

            // The first pass draws full-size dark circles for every step; a lone step is centred
            // in the view.
            for (int i = 0; i < total; i++) {

                int x = radius + (space + (radius * 2)) * i;

                if(total == 1){
                    x =viewWidth/2;
                }

                canvas.drawCircle(x, radius, radius, fillPaint);
            }
            int lineHeight = height / 6;

            // The bar runs from the first centre to the last, height/6 thick, behind the discs
            // drawn next.
            if (total > 1)
                canvas.drawRect(new Rect(radius, height / 2 - lineHeight / 2, width - radius,
                        height / 2 + lineHeight / 2), fillPaint);


            Paint statusPaint = new Paint();
            statusPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            statusPaint.setColor(getResources().getColor(R.color.gray));
            for (int i = 0; i < total; i++) {
                int x = radius + (space + (radius * 2)) * i;

                if(total == 1){
                    x =viewWidth/2;
                }

                int status = statusArray[i];

                // The current step gets a gray disc at 5/6 radius and a coloured inner disc at
                // 4/6: red for FAILED and FinishAttemp, green for SUCCESS, blue for BLUE, and none
                // for NOTHING.
                if (i == current) {

                    if (status == NOTHING) {
                        canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);

                    }

                    if (status == FAILED) {
                        canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);
                        statusPaint.setColor(getResources().getColor(R.color.red));
                        canvas.drawCircle(x, radius, (radius * 4) / 6, statusPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                    }
                    if (status == SUCCESS) {
                        canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);
                        statusPaint.setColor(getResources().getColor(R.color.green));
                        canvas.drawCircle(x, radius, (radius * 4) / 6, statusPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                    }

                    if (status == FinishAttemp) {
                        canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);
                        statusPaint.setColor(getResources().getColor(R.color.red));
                        canvas.drawCircle(x, radius, (radius * 4) / 6, statusPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                    }

                    if (status == BLUE) {
                        canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);
                        statusPaint.setColor(getResources().getColor(R.color.blue));
                        canvas.drawCircle(x, radius, (radius * 4) / 6, statusPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                    }


                } else if (status != NOTHING) {
                    // Other steps with a status get a 5/6 disc: green for SUCCESS, blue for BLUE,
                    // and red for any other value.
                    canvas.drawCircle(x, radius, (radius * 5) / 6, statusPaint);

                    Paint markPaint = new Paint();
                    markPaint.setColor(getResources().getColor(android.R.color.white));
                    markPaint.setStrokeWidth(radius / 6);
                    markPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    if (status == SUCCESS) {
                        fillPaint.setColor(getResources().getColor(R.color.green));
                        canvas.drawCircle(x, radius, (radius * 5) / 6, fillPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                        markPaint.setStyle(Paint.Style.STROKE);

                    } else if (status == BLUE) {
                        fillPaint.setColor(getResources().getColor(R.color.blue));
                        canvas.drawCircle(x, radius, (radius * 5) / 6, fillPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                        markPaint.setStyle(Paint.Style.STROKE);

                    } else {
                        fillPaint.setColor(getResources().getColor(R.color.red));
                        canvas.drawCircle(x, radius, (radius * 5) / 6, fillPaint);
                        canvas.drawText("" + (i + 1), x, radius + textSize / 4,
                                textPaint);
                        markPaint.setStyle(Paint.Style.STROKE);
                    }
                } else {
                    // Steps with NOTHING show only their number on the dark base circle.
                    canvas.drawText("" + (i + 1), x, radius + textSize / 4, textPaint);
                }
            }
        }catch(Exception e){

        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Screen width minus the padding on both sides.
        int width = Util.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.general_padding) * 2;
        // This relies on the radius from the previous draw, so a too-narrow layout is corrected on
        // the next measure pass and stays widened while the steps do not fit the screen.
        if (total * radius * 2 > width) {
            // Using 4r per step leaves room for gaps: 10 steps of radius 30 need 600 px, so with
            // 500 available the view becomes 1200 wide and space becomes (1200 - 600) / 9 = 66.
            setMeasuredDimension(total * radius * 4, height);
        } else {
            setMeasuredDimension(width, height);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming to this
        // view; only the release selects a step.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;

        int x = (int) event.getX();
        int y = (int) event.getY();

        for (int i = 0; i < total; i++) {
            // Same centre formula as onDraw, but only the horizontal distance is tested, so a tap
            // anywhere in a circle's column selects it and a tap between circles selects nothing.
            int cx = (radius + (radius * 2) * i) + space * i;
            int difx = Math.abs(x - cx);
            if (difx < radius) {
                current = i;
                set(statusArray, i);
                return true;
            }
        }

        Log.d("touch custom progress", x + "," + y);

        return true;
    }

}
