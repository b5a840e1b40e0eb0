/*
 * Lets the user edit name, last name, email and password and submits them through
 * NetworkManager.updateProfile while a CustomLoading overlay is shown. On success the overlay
 * shows a confirmation for 2000 ms and then closes the screen. On failure it shows the reason,
 * except that token_expired triggers a sign-in with the stored username and password followed by
 * the same update.
 */
package com.dormerio;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.custom.CustomLoading;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class ProfileActivity extends AppCompatActivity {

    CustomLoading loading;
    /**
     * Holds the activity so the inner callbacks can pass it to NetworkManager and DBManager.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        EditText name = findViewById(R.id.name);
        EditText lastName = findViewById(R.id.lastName);
        EditText email = findViewById(R.id.email);
        EditText password = findViewById(R.id.password);
        // The confirmation is not compared locally; both values are sent to
        // NetworkManager.updateProfile.
        EditText confirmsPAssword = findViewById(R.id.confirmPassword);
        TextView submit = findViewById(R.id.submit);

        name.setTypeface(Util.getPrimaryTypeFace(this));
        lastName.setTypeface(Util.getPrimaryTypeFace(this));
        email.setTypeface(Util.getPrimaryTypeFace(this));
        password.setTypeface(Util.getPrimaryTypeFace(this));
        confirmsPAssword.setTypeface(Util.getPrimaryTypeFace(this));
        submit.setTypeface(Util.getPrimaryTypeFace(this));
        context = this;
        loading = new CustomLoading();
        // The fields are read at click time, so each submit sends the text as it stands then.
        submit.setOnClickListener(v -> updateProfie(name.getText().toString(),
                lastName.getText().toString(),
                email.getText().toString(),
                password.getText().toString(),
                confirmsPAssword.getText().toString()));

        new ToolBar().grab(this, findViewById(R.id.toolbar))
                .setLogo()
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.profile))
                .setSecondary();
    }

    private void updateProfie(String name, String lastName, String email, String password, String confirmsPAssword) {
        loading.showLoading(context);
        NetworkManager.updateProfile(context, name, lastName, email, password, confirmsPAssword, new NetworkManager.OnProfileUpdate() {
            @Override
            public void onSuccess() {
                loading.hideLoading(getString(R.string.profile_update), 2000, () -> {
                    finish();
                });
            }

            @Override
            public void onFailed(String reason) {
                // Any other reason is shown as it stands by the else branch below.
                if (reason.equals("token_expired")) {
                    String username = DBManager.getUsername(context);
                    String savedPassword = DBManager.getPassword(context);
                    // Sign in again with the stored credentials, then retry the same update
                    NetworkManager.signIn(context, username, savedPassword, new NetworkManager.OnSignin() {
                        @Override
                        public void onSuccess(String username) {
                            // Re-entering updateProfie shows the overlay again and repeats the
                            // whole flow, including another sign-in if the token is again reported
                            // expired.
                            updateProfie(name, lastName, email, password, confirmsPAssword);
                        }

                        @Override
                        public void onError(String error) {
                            // The sign-in error text is shown in place of the original failure
                            // reason.
                            loading.hideLoading(error);
                        }
                    });
                } else {
                    loading.hideLoading(reason);
                }
            }
        });
    }
}
