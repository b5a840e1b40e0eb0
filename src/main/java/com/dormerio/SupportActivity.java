/*
 * Shows the support page: body text whose links respond to taps through LinkMovementMethod, plus a
 * button that opens an external donation page through Util.openWebAddress.
 */
package com.dormerio;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class SupportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(findViewById(R.id.drawer_layout)).setTitle(getString(R.string.donate_1));
        ((TextView) findViewById(R.id.body)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.body)).setMovementMethod(LinkMovementMethod.getInstance());
        TextView button = findViewById(R.id.button);
        button.setTypeface(Util.getPrimaryTypeFace(this));
        // Uses the two-argument openWebAddress, unlike the payment dialog, which passes an extra
        // flag.
        button.setOnClickListener((v) -> Util.openWebAddress(SupportActivity.this, "https://idpay.ir/example-org"));
    }


}
