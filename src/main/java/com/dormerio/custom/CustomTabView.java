/*
 * Builds a row of equal-width tabs, one per page of a ViewPager's adapter, and keeps the
 * highlighted tab, the current page and optional badge counts in step. set must run first, because
 * it fills the container and pager fields that hide, getViewOf and selectChild all read. Taps and
 * page swipes both go through selectChild, which paints every tab the default color and then the
 * chosen one the active color.
 */
package com.dormerio.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomTabView
{
    LinearLayout container;
    Context context;
    LayoutInflater inflater;
    ViewPager pager;
    public CustomTabView(Context context)
    {
        this.context=context;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void hide()
    {
        container.setVisibility(View.GONE);
    }
    /**
     * Tab child indexes match page positions only if the container holds no other views before
     * this call. Calling it twice appends a second row of tabs and adds a second page listener.
     */
    public void set(ViewPager pager, LinearLayout container)
    {
        this.pager=pager;
        this.container=container;
        PagerAdapter adapter=pager.getAdapter();
        int size=adapter.getCount();
        for(int i=0;i<size;i++)
        {
            String title=adapter.getPageTitle(i).toString();
            // Zero width with weight 1 splits the row evenly, so four pages each get a quarter of
            // it.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            params.weight=1;
            View tabContainer=inflater.inflate(R.layout.message_tab_container,null);
            TextView count=tabContainer.findViewById(R.id.count);
            count.setTypeface(Util.getPrimaryTypeFace(context));

            tabContainer.setLayoutParams(params);
            TextView txt=tabContainer.findViewById(R.id.text);
            txt.setText(title);
            txt.setTypeface(Util.getPrimaryTypeFace(context));
            container.addView(tabContainer);
            int finalI = i;tabContainer.setOnClickListener((view)->selectChild(finalI,adapter));
            if(i==pager.getCurrentItem())
                tabContainer.setBackgroundColor(context.getResources().getColor(R.color.tab_active));
            if(adapter instanceof TabBadgeCallback)
            {
                TabBadgeCallback callback=(TabBadgeCallback)adapter;
                int badge=callback.getBadgeNumber(i);
                // A count shows only when the adapter implements TabBadgeCallback, the badge is
                // above zero and the tab is not the current page. Every other case hides the count
                // view.
                if(badge>0)
                {
                    if(!(pager!=null && pager.getCurrentItem()==i))
                        count.setText(""+badge);
                    else
                        count.setVisibility(View.GONE);
                }
                else
                    count.setVisibility(View.GONE);
            }
            else
                count.setVisibility(View.GONE);
        }
        // A tap that changes the page reaches selectChild twice, once from the click and once from
        // this callback. The second pass sets the same page and repaints the same state.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectChild(i,adapter);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * Returns the tab view at index, or null if the lookup throws, for example before set has
     * filled container.
     */
    public View getViewOf(int index)
    {
        try
        {
            return container.getChildAt(index);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    private void resetAllChilds()
    {
        for(int i=0;i<container.getChildCount();i++)
            container.getChildAt(i).setBackgroundColor(context.getResources().getColor(R.color.tab_default));
    }
    private void selectChild(int index,PagerAdapter adapter)
    {
        resetAllChilds();
        pager.setCurrentItem(index);
        View v=container.getChildAt(index);
        v.setBackgroundColor(context.getResources().getColor(R.color.tab_active));
        TextView count=v.findViewById(R.id.count);

        // Once the adapter implements TabBadgeCallback, each selection hides the badge and calls
        // onItemWithBadgeClicked, whether or not that tab had a badge.
        if(adapter instanceof TabBadgeCallback)
        {
            count.setVisibility(View.GONE);
            TabBadgeCallback callback=(TabBadgeCallback)adapter;
            callback.onItemWithBadgeClicked(index);
        }
    }
}
