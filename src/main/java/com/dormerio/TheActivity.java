/*
 * Shows TheAdapter's pages in a ViewPager and keeps a PagerIndicator in step with them. The
 * indicator is set to page 0 at creation and moved on every later selection, always with the
 * adapter's page count. Every way out of the intro goes through finish, which opens MainActivity
 * first.
 */
package com.dormerio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.adapter.TheAdapter;
import com.dormerio.custom.PagerIndicator;

/**
 * The first-run intro: TheAdapter's pages with a dot for each. MainActivity finished itself when it
 * opened the intro, so leaving the intro opens the main screen.
 */
public class TheActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the);
        ViewPager pager = findViewById(R.id.pager);
        PagerIndicator indicator = findViewById(R.id.indicator);
        TheAdapter adapter = new TheAdapter(this);
        pager.setAdapter(adapter);
        // The listener fires only on later selections, so the first page has to be marked here.
        indicator.set(0, adapter.getCount());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.set(position, adapter.getCount());
            }
        });
    }

    /**
     * Overriding finish catches every close that goes through it, including the default back
     * handling, so the main screen always opens before the intro closes.
     */
    @Override
    public void finish() {
        startActivity(new Intent(this, MainActivity.class));
        super.finish();
    }
}
