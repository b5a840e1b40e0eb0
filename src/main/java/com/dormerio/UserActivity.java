/*
 * Handles sign-in, sign-up and password recovery on a tabbed ViewPager whose adapter reports
 * submitted form data through OnSumbitPressed callbacks. Each callback shows the shared loading
 * dialog, calls the matching NetworkManager method and hides the dialog when done, passing the
 * server message on errors. Successful sign-in and sign-up both end in onLogin, which uses the
 * "mode" extra read in onCreate to choose the next screen.
 */
package com.dormerio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.adapter.UserPagerAdapter;
import com.dormerio.callback.OnSumbitPressed;
import com.dormerio.custom.CustomLoading;
import com.dormerio.custom.CustomTabView;
import com.dormerio.util.BundleData;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class UserActivity extends AppCompatActivity {
    /**
     * Defaults to -1 when the extra is missing; onLogin compares it against BundleData constants.
     */
    int mode;
    /**
     * One loading dialog serves all three forms, so only one request is shown at a time.
     */
    CustomLoading customLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customLoading = new CustomLoading();
        setContentView(R.layout.activity_user);
        mode = getIntent().getIntExtra("mode", -1);
        new ToolBar()
                .grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.login_signUp))
                .setSecondary();
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new UserPagerAdapter(this, new OnSumbitPressed() {


            @Override
            public void onLoginSubmitPressed(String phoneNumber, String password) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.signIn(UserActivity.this, phoneNumber, password, new NetworkManager.OnSignin() {
                    @Override
                    public void onSuccess(String msg) {
                        // Navigation is started before the dialog is hidden; sign-in alone also
                        // logs an event through Util.log.
                        onLogin();
                        customLoading.hideLoading();
                        Util.log(UserActivity.this, "user signed in", null);
                    }

                    @Override
                    public void onError(String msg) {
                        customLoading.hideLoading(msg);
                    }
                });
            }

            @Override
            public void onSignupSubmitPressed(String firstName, String lastName, String phoneNumber, String password, String gender) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.signUp(UserActivity.this, firstName, lastName, phoneNumber, password, gender, new NetworkManager.OnSignup() {
                    @Override
                    public void onSuccess(String msg) {
                        // A successful sign-up takes the same route as a successful sign-in.
                        onSignup();
                        customLoading.hideLoading();
                    }

                    @Override
                    public void onError(String msg) {
                        customLoading.hideLoading(msg);
                    }
                });
            }

            @Override
            public void onForgotPasswordPressed(String phoneNumber) {
                customLoading.showLoading(UserActivity.this);
                NetworkManager.forgotPassword(UserActivity.this, phoneNumber, new NetworkManager.OnForgotPassword() {
                    @Override
                    public void onSuccess(String msg) {
                        // When the server sends no message, the SMS notice string is shown
                        // instead, through the same hideLoading(msg) used for errors.
                        if (msg == null) msg = getResources().getString(R.string.msg_sms);
                        customLoading.hideLoading(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        customLoading.hideLoading(msg);
                    }
                });
            }
        }));
        // Links the tab strip in the container view to the pager's pages.
        new CustomTabView(this).set(viewPager, findViewById(R.id.container));

        // Opens on the second page (index 1) rather than the first.
        viewPager.setCurrentItem(1);
    }

    /**
     * Delegates to onLogin, so sign-up has no destination of its own.
     */
    private void onSignup() {
        onLogin();
    }

    private void onLogin() {
        // Mode 23 closes this screen with an OK result for the caller. Mode 21 just closes this
        // screen and returns to the caller. Mode 34354 opens CategoriesActivity. Any other value
        // opens MainActivity with CLEAR_TOP, which removes activities stacked above an existing
        // MainActivity.
        if (mode == BundleData.FORCE_FOR_EXAM) {
            setResult(RESULT_OK);
            finish();
        } else if (mode == BundleData.FORCE_FOR_UPLOAD) {
            finish();
        } else if (mode == BundleData.FORCE_FOR_CATEGORY_FETCH) {
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
