/*
 * Builds a static about screen: it sets up the shared toolbar, applies the app's primary typeface
 * to the text, tints the icon images and then hands the icon row to SocialNetworks.
 */
package com.dormerio;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.util.SocialNetworks;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getResources().getString(R.string.about_us)).setSecondary();
        LinearLayout box = findViewById(R.id.contentBox);
        // Only direct children of contentBox are visited, so a TextView nested inside another
        // layout keeps its own typeface.
        for (int i = 0; i < box.getChildCount(); i++) {
            View v = box.getChildAt(i);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(Util.getPrimaryTypeFace(this));
        }
        LinearLayout imagesBox = findViewById(R.id.imagesBox);
        // Children of the icon row that are not ImageViews are left untouched.
        for (int i = 0; i < imagesBox.getChildCount(); i++) {
            View v = imagesBox.getChildAt(i);
            if (v instanceof ImageView)
                ((ImageView)v).setColorFilter(getResources().getColor(R.color.indicator_dark) ,android.graphics.PorterDuff.Mode.SRC_IN);
        }
        SocialNetworks.set(this, imagesBox);
    }
}
