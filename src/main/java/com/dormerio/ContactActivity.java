/*
 * Contact form screen. It styles its labels and inputs with the primary typeface and checks the
 * required fields when submit is tapped. It then sends the message through NetworkManager while a
 * loading overlay is shown, and closes itself after a reported success.
 */
package com.dormerio;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.custom.CustomLoading;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.SocialNetworks;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        SocialNetworks.set(this, findViewById(R.id.socialsBox));

        ((TextView) findViewById(R.id.addressTitle)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.address)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.addressPhone)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.phoneNumbers)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.addressPost)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.socialsTitle)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) findViewById(R.id.messageTitle)).setTypeface(Util.getPrimaryTypeFace(this));
        EditText name = findViewById(R.id.name);
        EditText lastname = findViewById(R.id.lastName);
        EditText phone = findViewById(R.id.phone);
        EditText email = findViewById(R.id.mail);
        EditText message = findViewById(R.id.message);
        TextView submit = findViewById(R.id.submit);

        name.setTypeface(Util.getPrimaryTypeFace(this));
        lastname.setTypeface(Util.getPrimaryTypeFace(this));
        phone.setTypeface(Util.getPrimaryTypeFace(this));
        email.setTypeface(Util.getPrimaryTypeFace(this));
        message.setTypeface(Util.getPrimaryTypeFace(this));
        submit.setTypeface(Util.getPrimaryTypeFace(this));

        // One overlay instance is shared by every submit tap, so the show and hide calls from
        // repeated sends all go to the same object.
        final CustomLoading loading = new CustomLoading();

        submit.setOnClickListener(v -> {
            String nameText = name.getText().toString();
            String lastNameText = lastname.getText().toString();
            String emailText = email.getText().toString();
            String phoneText = phone.getText().toString();
            String messageText = message.getText().toString();
            // Checks run in the order name, last name, email, message, and stop at the first empty
            // field with a toast. Phone is never checked, so it may be sent empty. Whitespace-only
            // input passes, since only equality with the empty string is tested.
            if (nameText.equals("")) {
                Toast.makeText(ContactActivity.this, getResources().getString(R.string.Enter_name), Toast.LENGTH_SHORT).show();
                return;
            }
            if (lastNameText.equals("")) {
                Toast.makeText(ContactActivity.this, getResources().getString(R.string.Enter_surname), Toast.LENGTH_SHORT).show();
                return;
            }
            if (emailText.equals("")) {
                Toast.makeText(ContactActivity.this, getResources().getString(R.string.Enter_email), Toast.LENGTH_SHORT).show();
                return;
            }
            if (messageText.equals("")) {
                Toast.makeText(ContactActivity.this, getResources().getString(R.string.Enter_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            // The overlay goes up only after every check passes, so a rejected form never shows
            // it.
            loading.showLoading(ContactActivity.this, getResources().getString(R.string.Sending_msg));
            // Arguments go in the order name, last name, phone, email, message, which differs from
            // the order the fields are read above.
            NetworkManager.sendMessage(ContactActivity.this, new NetworkManager.OnMessageSent() {
                @Override
                public void onSuccess() {
                    // The overlay is given the confirmation text, 2000 and a callback that
                    // finishes the activity, so the screen closes from that callback rather than
                    // right away.
                    loading.hideLoading(getResources().getString(R.string.Send_successful), 2000, () -> finish());
                }

                @Override
                public void onError(String error) {
                    // On failure the form stays open with its text intact, so the user can tap
                    // submit again.
                    loading.hideLoading(error);
                }
            }, nameText, lastNameText, phoneText, emailText, messageText);
        });

        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getResources().getString(R.string.toolbar_11)).setSecondary();
    }
}
