/*
 * Adds no behaviour to ViewPager; the two constructors let it be created in code or inflated from
 * layout XML with its attributes.
 */
package com.dormerio.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The quiz's question pager. Its callers use only what ViewPager offers.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
