/*
 * One method per account page, so a single implementer can serve all three pages.
 */
package com.dormerio.callback;

/**
 * Receives what the login, sign-up and forgot-password pages submit, as typed.
 */
public interface OnSumbitPressed {
    public void onLoginSubmitPressed(String phoneNumber, String password);

    public void onSignupSubmitPressed(String firstName, String lastName, String phoneNumber, String password, String gender);

    public void onForgotPasswordPressed(String phoneNumber);
}
