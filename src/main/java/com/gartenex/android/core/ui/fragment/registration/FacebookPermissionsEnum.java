/*
 * Maps Facebook read-permission names to the exact strings sent in the Facebook login request.
 */
package com.gartenex.android.core.ui.fragment.registration;

public enum FacebookPermissionsEnum {
    PUBLIC_PROFILE("public_profile");

    private String mValue;

    FacebookPermissionsEnum(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
