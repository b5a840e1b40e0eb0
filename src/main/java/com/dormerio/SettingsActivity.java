/*
 * Lets the user toggle offline caching. The switch starts from DBManager.isCacheEnabled and writes
 * each change straight back with setCacheEnabled. SampleVoiceActivity reads the same flag to
 * decide between streaming audio and downloading it first.
 */
package com.dormerio;

import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.util.DBManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        TextView offlineTitle = findViewById(R.id.offline_title);
        TextView offlineText = findViewById(R.id.offline_text);
        offlineTitle.setTypeface(Util.getPrimaryTypeFace(this));
        offlineText.setTypeface(Util.getPrimaryTypeFace(this));

        new ToolBar()
                .grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.setting));
        Switch offlineSwitch = findViewById(R.id.offlineSwitch);
        // The checked state is set before the listener is attached, so loading it does not write
        // it back.
        offlineSwitch.setChecked(DBManager.isCacheEnabled(this));
        offlineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> DBManager.setCacheEnabled(this,isChecked));
    }
}
