package com.tortelor.mobile.security;

import android.content.Context;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

/** Checks a form field; a refused field shows its error text on the layout. */
public final class InputValidator {

    private static final int MIN_PASSWORD_LENGTH = 6;

    /** The field must not be empty. */
    public static boolean validate(Context context, TextInputLayout layout) {
        return check(layout, getText(layout).isEmpty() ? context.getString(R.string.input_error_empty) : null);
    }

    public static boolean validateEmail(Context context, TextInputLayout layout) {
        if (!validate(context, layout)) {
            return false;
        }
        return check(layout, Patterns.EMAIL_ADDRESS.matcher(getText(layout)).matches()
                ? null : context.getString(R.string.input_error_email));
    }

    public static boolean validatePassword(Context context, TextInputLayout layout) {
        if (!validate(context, layout)) {
            return false;
        }
        return check(layout, getText(layout).length() < MIN_PASSWORD_LENGTH
                ? context.getString(R.string.input_error_password_short, MIN_PASSWORD_LENGTH)
                : null);
    }

    private static String getText(TextInputLayout layout) {
        return layout.getEditText().getText().toString().trim();
    }

    private static boolean check(TextInputLayout layout, String error) {
        layout.setError(error);
        return error == null;
    }
}
