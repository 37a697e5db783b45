package com.gartenex.android.core.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of user input.
 */
public final class ValidationUtils {

    private ValidationUtils() {
        // nothing to do
    }

    /**
     * @return true if the text is an e-mail address; null or empty text gives false.
     */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
