/*
 * Handles sign-in and sign-up, either by checking the password on the device or by signing in
 * through the API. A saved email locks the email field and hides sign-up, while no saved email
 * lets the user type one. Both buttons share one click path, and the keyboard action on the
 * password field clicks sign-in. signIn sends the password, the time zone and device info. A
 * successful response stores the email and, if none is set, the device name, then passes the
 * response to AuthManager.onLoggedIn. On error, a user who is already logged in can still get in
 * by the local password check.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortelor.mobile.security.receivers.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.TimeZone;

public final class LoginFragment extends MenuFragment {

    private String savedEmail;
    private TextInputLayout emailInput;
    private TextInputLayout nameInput;
    private TextInputLayout passwordInput;

    public LoginFragment() {
        showMenu = false;
        titleRes = R.string.login_sign_in;
        startTitleRes = titleRes;
        iconRes = R.drawable.ic_progress_start;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_login, container, false);
        nameInput = rootView.findViewById(R.id.login_input_name);
        emailInput = rootView.findViewById(R.id.login_input_email);
        passwordInput = rootView.findViewById(R.id.login_input_password);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // An empty saved email means no account is tied to this device yet, so the email has to be
        // typed.
        savedEmail = settings.getString("_email");
        if (savedEmail.isEmpty()) {
            emailInput.requestFocus();
        } else {
            emailInput.getEditText().setText(savedEmail);
            emailInput.setEnabled(false);
            passwordInput.requestFocus();
            // An account already exists here, so only sign-in is offered.
            rootView.findViewById(R.id.login_btn_sign_up).setVisibility(View.GONE);
        }
        passwordInput.getEditText().setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        startTitleRes = settings.isLoggedIn() ? R.string.login_sign_in : R.string.login_sign_up;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from keyboard actions, and only ACTION_DOWN is accepted, so the key
        // release does not click a second time; the result of performClick decides whether the
        // event counts as handled.
        return (event == null || event.getAction() == KeyEvent.ACTION_DOWN) && rootView.findViewById(R.id.login_btn_sign_in).performClick();
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        switch (view.getId()) {
            case R.id.login_btn_reset_password:
                if (!InputValidator.validateEmail(host, emailInput)) return;
                requestPasswordReset(emailInput.getEditText().getText().toString());
                break;
            // This empty block falls through, so sign-up runs the same validation and sign-in as
            // the sign-in button.
            case R.id.login_btn_sign_up: {}
            case R.id.login_btn_sign_in: {
                if (!(InputValidator.validateEmail(host, emailInput) && InputValidator.validatePassword(host, passwordInput))) return;
                String enteredPassword = passwordInput.getEditText().getText().toString();

                // A blank name field falls back to AuthManager.getDeviceName().
                String name = nameInput.getEditText().getText().toString().isEmpty() ? AuthManager.getDeviceName() : nameInput.getEditText().getText().toString();

                // Without a login on the device the password can't be checked locally, so the
                // typed email goes to the server.
                if (!settings.isLoggedIn())
                    signIn(enteredPassword, emailInput.getEditText().getText().toString(), name);
                // Check the password locally unless online and the last server authentication is older than a day
                else if (!ConnectivityReceiver.isConnected(host, false) || System.currentTimeMillis() <= settings.getLong("_device_auth_time") + 24 * 60 * 60 * 1000) {
                    // The limit is 24*60*60*1000 = 86,400,000 ms; a local match opens the pending
                    // screen, a mismatch while online retries with the server, and a mismatch
                    // offline shows the invalid password dialog.
                    if (AuthManager.checkPassword(host, enteredPassword))
                        host.showPendingFragment();
                    else if (ConnectivityReceiver.isConnected(host, false) || !settings.isLoggedIn())
                        signIn(enteredPassword, savedEmail, name);
                    else host.showMessageResDialog(R.string.login_error_password_invalid);
                } else signIn(enteredPassword, savedEmail, name);

                break;
            }
        }
    }

    private void requestPasswordReset(String email) {
        // The email goes into the request path, and with no callbacks set, the response is not
        // handled here.
        ApiRequest apiRequest = new ApiRequest(host, "user/recovery-mail/" + email);
        apiRequest.send();
    }

    private void signIn(String enteredPassword, String email, String deviceName) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("password", enteredPassword);
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("device_info", DeviceInfo.getDeviceInfoJson(host));
        // The email is part of the path, while the password, time zone and device info go as
        // parameters.
        ApiRequest apiRequest = new ApiRequest(host, "user/sign-in/" + email, params);
        // The success callback still checks isSuccess; the error callback lets a logged-in user
        // continue when the local password matches.
        apiRequest.setSuccessCallback(() -> onSignInResponse(apiRequest, deviceName, email, enteredPassword))
                .setErrorCallback(() -> finishIfSignedIn(enteredPassword))
                .send();
    }

    private void onSignInResponse(ApiRequest apiRequest, String deviceName, String email, String enteredPassword) {
        if (apiRequest.isSuccess()) {
            // An existing device name is kept, and the entered one is used only when none is set.
            if (settings.getString("device_name").isEmpty()) {
                settings.putString("device_name", deviceName);
            }
            // Saving the email makes later visits use the locked-email path in onViewCreated.
            settings.putString("_email", email);
            AuthManager.onLoggedIn(host, enteredPassword, apiRequest.getResponse());
        }
    }

    private void finishIfSignedIn(String enteredPassword) {
        // With no login on the device there is nothing to check against, so a failed first sign-in
        // leaves the screen as it is.
        if (settings.isLoggedIn()) {
            if (AuthManager.checkPassword(host, enteredPassword))
                host.showPendingFragment();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The name only matters for a first sign-in, so it is prefilled then and hidden once
        // logged in.
        if (!settings.isLoggedIn()) nameInput.getEditText().setText(AuthManager.getDeviceName());
        else nameInput.setVisibility(View.GONE);
    }
}
