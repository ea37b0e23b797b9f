/*
 * Sets a new password using a reset code passed as a fragment argument. newInstance stores the
 * code, and onCreate reads it and switches the title to reset. onViewCreated closes the host
 * activity when there is no code. The change button checks the password, compares it with the
 * confirmation and posts the code, password and device info. A successful response stores the
 * email from the response and, if unset, the device name, then logs in through
 * AuthManager.onLoggedIn. On error, a user already logged in whose password matches locally still
 * continues.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public final class NewPasswordFragment extends MenuFragment {

    private TextInputLayout newPasswordInput;
    private TextInputLayout confirmPasswordInput;
    /**
     * Stays null unless the arguments carry a "code" entry, since Bundle.getString returns null
     * for a missing key.
     */
    private String resetCode;

    public NewPasswordFragment() {
        showMenu = false;
        titleRes = R.string.new_password_change_password;
        startTitleRes = titleRes;
        iconRes = R.drawable.ic_app_lock;
    }

    /**
     * This factory is the way to pass a code; the plain constructor leaves no code, so the screen
     * closes.
     */
    public static NewPasswordFragment newInstance(String code) {
        NewPasswordFragment fragment = new NewPasswordFragment();
        Bundle args = new Bundle(1);
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_new_password, container, false);
        newPasswordInput = rootView.findViewById(R.id.new_password_input_password_n);
        confirmPasswordInput = rootView.findViewById(R.id.new_password_input_password_c);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // This relies on onCreate having read the arguments; with no code there is nothing to
        // send, so the activity is finished.
        if (resetCode == null) {
            host.finish();
        } else {
            newPasswordInput.requestFocus();
            confirmPasswordInput.getEditText().setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // As on the login screen, a null event or ACTION_DOWN triggers the change button once per
        // key press.
        return (event == null || event.getAction() == KeyEvent.ACTION_DOWN) && rootView.findViewById(R.id.new_password_btn_change).performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any arguments switch the title to reset, even when the code inside them is missing.
            resetCode = getArguments().getString("code");
            titleRes = R.string.new_password_reset_password;
            startTitleRes = titleRes;
        }
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        if (view.getId() == R.id.new_password_btn_change) {
            // Only the new password goes through the validator, and the confirmation is compared
            // as exact text, so "abc1" against "abc2" puts the mismatch error on the confirm field
            // and sends nothing.
            if (!InputValidator.validatePassword(host, newPasswordInput)) return;
            String password = newPasswordInput.getEditText().getText().toString();
            if (password.equals(confirmPasswordInput.getEditText().getText().toString()))
                submitReset(resetCode, password);
            else confirmPasswordInput.setError(getString(R.string.new_password_passwords_mismatch));
        }
    }

    private void submitReset(String code, String enteredPassword) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("code", code);
        params.put("password", enteredPassword);
        params.put("device_info", DeviceInfo.getDeviceInfoJson(host));
        // The endpoint is fixed, and the code travels as a parameter rather than in the path.
        ApiRequest apiRequest = new ApiRequest(host, "user/recovery/", params);
        apiRequest.setSuccessCallback(() -> onResetResponse(apiRequest, enteredPassword))
                .setErrorCallback(() -> finishIfSignedIn(enteredPassword))
                .send();
    }

    private void onResetResponse(ApiRequest apiRequest, String enteredPassword) {
        if (apiRequest.isSuccess()) {
            if (settings.getString("device_name").isEmpty()) {
                settings.putString("device_name", AuthManager.getDeviceName());
            }
            // The email comes from the response's "_email" field; org.json's optString gives "" if
            // that field is absent.
            settings.putString("_email", apiRequest.getResponse().optString("_email"));
            AuthManager.onLoggedIn(host, enteredPassword, apiRequest.getResponse());
        }
    }

    private void finishIfSignedIn(String enteredPassword) {
        // This is the same fallback as on the login screen: only an existing login with a matching
        // local password moves on.
        if (settings.isLoggedIn()) {
            if (AuthManager.checkPassword(host, enteredPassword)) host.showPendingFragment();
        }
    }
}
