/*
 * Draws a curved stroke ending in an arrow head, shaped as a quarter arc on the right at the top,
 * a half arc bulging left in the middle and a quarter arc on the right at the bottom, all in one
 * path. The three arcs split the canvas height in the ratio 1 : 1.3 : 1, and colour, stroke width
 * and head length come from resources.
 */
package com.dormerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.dormerio.R;

public class CustomArrow extends View   {
  public CustomArrow(Context context) {
    super(context);

  }
  public CustomArrow( Context context,  AttributeSet attrs) {
    super(context, attrs);

  }

  /**
   * Band boundaries along the height; these starting values are replaced on every draw.
   */
  int one = 50;
  int two = 250;
  int three = 550;
  int four = 700;

  @Override
  public void onDraw( Canvas canvas) {

    int width=canvas.getWidth();
    int height=canvas.getHeight();

    // The bands add up to the height because 1 + 1.3 + 1 = 3.3: for height 330, two = 100, three =
    // 230, four = 330.
    one=0;
    two=one+ (int) (height/3.3*1);

    three=two+ (int) (height/3.3*1.3);
    four=three+ (int) (height/3.3*1);


    Paint paint = new Paint();

    paint.setColor(getResources().getColor(R.color.arrow_color));

    paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.arrow_width));

    paint.setFlags(Paint.ANTI_ALIAS_FLAG);


    // Each band is one circle's diameter, so for height 330 the radii are 50, 65 and 50.
    int radiusU=(two-one)/2;
    int radius=(three-two)/2;
    int radiusD=(four-three)/2;
    int center= one + radiusU;

    Point lastPoint=new Point(0,0);

    paint.setStyle(Paint.Style.STROKE);


    Path path = new Path();

    // upper quarter arc
    for (int i = 0; i < 90; i++) {

      // Angles 0 to 89 run on screen from the circle's rightmost point down to near its bottom at
      // y = two.
      int x1=(int) (width/2 + radiusU * Math.cos(Math.toRadians(i)));
      int y1=(int) (center + radiusU * Math.sin(Math.toRadians(i)));
      lastPoint=new Point(x1,y1);

      if(i==0)
        path.moveTo(lastPoint.x, lastPoint.y);
      else
        path.lineTo(lastPoint.x,lastPoint.y);

    }

    // middle half arc
    center= two + radius;
    // Starting at the top (y = two) and passing the left side, this ends near y = three, where the
    // lower arc begins.
    for (int i = -90; i >  -270; i--) {

      int y=(int) (center + radius * Math.sin(Math.toRadians(i)));
      int x=(int) (width/2 + radius * Math.cos(Math.toRadians(i)));
      lastPoint=new Point(x,y);
      path.lineTo(lastPoint.x,lastPoint.y);

    }

    // lower quarter arc
    center= three + radiusD;
    for (int i = -90; i < 0; i++) {

      int y=(int) (center + radiusD * Math.sin(Math.toRadians(i)));
      int x=(int) (width/2 + radiusD * Math.cos(Math.toRadians(i)));
      lastPoint=new Point(x,y);
      path.lineTo(lastPoint.x,lastPoint.y);

    }
canvas.drawPath(path,paint);


    // arrow head
    int arrowEnd=getResources().getDimensionPixelOffset(R.dimen.arrow_end);
    // Negative angles give negative y offsets, so both strokes rise from the end point, to the
    // right at -75 and to the left at -120.
    canvas.drawLine(lastPoint.x +(int)(arrowEnd * Math.cos(Math.toRadians(-75))), lastPoint.y +(int)(arrowEnd * Math.sin(Math.toRadians(-75))), lastPoint.x, lastPoint.y, paint);
    canvas.drawLine(lastPoint.x +(int)(arrowEnd * Math.cos(Math.toRadians(-120))), lastPoint.y +(int)(arrowEnd * Math.sin(Math.toRadians(-120))), lastPoint.x, lastPoint.y, paint);


  }



}
