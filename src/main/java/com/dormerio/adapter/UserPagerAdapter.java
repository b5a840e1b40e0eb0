/*
 * Builds a fixed two-page pager: position 0 is a login form and position 1 is a signup form, each
 * inflated in instantiateItem and attached to the pager's container. The inflated view itself is
 * the page key, so isViewFromObject compares identity and destroyItem removes that same view. Taps
 * on the submit buttons read the form fields and pass them to the callback given in the
 * constructor. Login and forgot-password values are forwarded as typed, while signup runs through
 * a chain of checks first. Both fields are set once in the constructor and read by every listener.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.dormerio.R;
import com.dormerio.callback.OnSumbitPressed;
import com.dormerio.util.Util;

public class UserPagerAdapter extends PagerAdapter {

    /**
     * Used for string lookups, the inflater, typefaces, toasts and the terms dialog, so its
     * lifetime must cover the pages' listeners.
     */
    Context context;
    /**
     * Receives the login, forgot-password and signup submissions; it is never null-checked before
     * use.
     */
    OnSumbitPressed callback;

    public UserPagerAdapter(Context context, OnSumbitPressed callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 gets the login title; every other position falls to signup, which with
        // getCount returning 2 means position 1.
        switch (position) {
            case 0:
                return context.getString(R.string.login);
            default:
                return context.getString(R.string.signup);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View layout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                // Inflated with no parent, so the view is attached only by the addView call at the
                // end of this method.
                layout = inflater.inflate(R.layout.page_login, null);

                EditText username = layout.findViewById(R.id.username);
                EditText password = layout.findViewById(R.id.password);
                TextView submit = layout.findViewById(R.id.submit);
                TextView forgotItem = layout.findViewById(R.id.forgotItem);
                View forgotBox = layout.findViewById(R.id.forgotBox);
                TextView submitForgot = layout.findViewById(R.id.submitForgot);
                EditText phoneNumberForgot = layout.findViewById(R.id.phoneNumberForgot);

                forgotItem.setTypeface(Util.getPrimaryTypeFace(context));
                submitForgot.setTypeface(Util.getPrimaryTypeFace(context));
                phoneNumberForgot.setTypeface(Util.getPrimaryTypeFace(context));

                username.setTypeface(Util.getPrimaryTypeFace(context));
                password.setTypeface(Util.getPrimaryTypeFace(context));
                submit.setTypeface(Util.getPrimaryTypeFace(context));

                // The view animates before the network check, so a tap gives feedback even
                // offline; without a network the handler returns before reading the fields and the
                // callback is not called. Empty username or password is passed through unchecked.
                submit.setOnClickListener(view -> {
                    Util.animateView(view);
                    if (!Util.checkNetwork(context))
                        return;

                    String usernameText = username.getText().toString();
                    String passwordText = password.getText().toString();

                    callback.onLoginSubmitPressed(usernameText, passwordText);
                });

                // The forgot-password box is only shown here; nothing on this page hides it again.
                forgotItem.setOnClickListener(view -> {
                    forgotBox.setVisibility(View.VISIBLE);
                });

                // Unlike the login submit, this path has no network check and no validation, so an
                // empty phone string reaches the callback.
                submitForgot.setOnClickListener(view -> {
                    String phoneNumber = phoneNumberForgot.getText().toString();

                    callback.onForgotPasswordPressed(phoneNumber);
                });
                break;
            default:
                layout = inflater.inflate(R.layout.page_signup, null);

                EditText firstName = layout.findViewById(R.id.firstName);
                EditText lastName = layout.findViewById(R.id.lastName);
                // The signup layout reuses the username and password ids, holding the phone number
                // and the signup password.
                EditText phoneNumber = layout.findViewById(R.id.username);
                EditText passwordSignup = layout.findViewById(R.id.password);
                TextView submitSignup = layout.findViewById(R.id.submit);

                RadioButton male = layout.findViewById(R.id.male);
                RadioButton female = layout.findViewById(R.id.female);

                CheckBox checkBox = layout.findViewById(R.id.checkBox);
                TextView checkBoxText = layout.findViewById(R.id.checkBoxText);
                TextView body = layout.findViewById(R.id.body);

                // The cast requires the question view to be a TextView in page_signup, or page
                // creation throws.
                View question = layout.findViewById(R.id.question);
                ((TextView) question).setTypeface(Util.getPrimaryTypeFace(context));

                View agreement = layout.findViewById(R.id.textBox);

                agreement.setOnClickListener(view -> {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                    LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater2.inflate(R.layout.dialoge_signup, null);

                    TextView text = dialogLayout.findViewById(R.id.dialogeTextView);
                    text.setTypeface(Util.getPrimaryTypeFace(context));

                    // The dialog is shown before its content is replaced, so the custom layout
                    // takes the place of the one the alert installs when it is first shown.
                    alertDialog.show();
                    alertDialog.setContentView(dialogLayout);

                    // Tapping anywhere on the dialog's content closes it.
                    dialogLayout.setOnClickListener(v -> alertDialog.dismiss());
                });

                firstName.setTypeface(Util.getPrimaryTypeFace(context));
                lastName.setTypeface(Util.getPrimaryTypeFace(context));

                checkBoxText.setTypeface(Util.getPrimaryTypeFace(context));
                body.setTypeface(Util.getPrimaryTypeFace(context));
                male.setTypeface(Util.getPrimaryTypeFace(context));
                female.setTypeface(Util.getPrimaryTypeFace(context));
                phoneNumber.setTypeface(Util.getPrimaryTypeFace(context));
                passwordSignup.setTypeface(Util.getPrimaryTypeFace(context));
                submitSignup.setTypeface(Util.getPrimaryTypeFace(context));

                submitSignup.setOnClickListener(view -> {
                    Util.animateView(view);
                    if (!Util.checkNetwork(context))
                        return;

                    String firstNameText = firstName.getText().toString();
                    String lastNameText = lastName.getText().toString();
                    String phoneNumberText = phoneNumber.getText().toString();
                    String passwordText = passwordSignup.getText().toString();

                    // Checks run in a fixed order and stop at the first failure with its own
                    // toast. For example, first name "Ann" with an empty last name shows
                    // user_name, and a five-character password such as "abc12" passes the empty
                    // check but fails the length check with user_pass.
                    if (firstNameText.equals("") || lastNameText.equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.user_name), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (phoneNumberText.equals("") || passwordText.equals("")) {
                        Toast.makeText(context, context.getString(R.string.user_phone_pass), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (passwordText == null || passwordText.length() < 6) {
                        Toast.makeText(context, context.getString(R.string.user_pass), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Terms are checked before the phone format, so a bad number with the box
                    // unticked reports the terms message first.
                    if (!checkBox.isChecked()) {
                        Toast.makeText(context, context.getResources().getString(R.string.user_terms), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // phone number validation
                    if (!Util.isValidPhoneNumber(phoneNumberText)) {
                        Toast.makeText(context, context.getResources().getString(R.string.user_phone_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Any state where male is not checked, including neither button checked, is
                    // sent as "female".
                    String gender = (male.isChecked()) ? "male" : "female";
                    callback.onSignupSubmitPressed(firstNameText, lastNameText, phoneNumberText, passwordText, gender);

                });

                question.setOnClickListener(v -> Toast.makeText(context, context.getResources().getString(R.string.user_voice_check), Toast.LENGTH_SHORT).show());

                break;
        }

        // The container owns the view until destroyItem; the same object is returned as the page
        // key.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object here is the view returned by instantiateItem, so the cast holds.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
