/*
 * Shows the message archive: a drawer toolbar titled with the archive string above a ViewPager fed
 * by MessagePagerAdapter, which CustomTabView binds to the container as tabs.
 */
package com.dormerio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.adapter.MessagePagerAdapter;
import com.dormerio.custom.CustomTabView;
import com.dormerio.util.ToolBar;

public class MessagesActvity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        new ToolBar().grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.msg_arch));

        ViewPager pager = findViewById(R.id.pager);

        pager.setAdapter(new MessagePagerAdapter(this));
        // Opens on page index 3 rather than the first page.
        pager.setCurrentItem(3);

        new CustomTabView(this)
                .set(pager, findViewById(R.id.container));
    }
}
