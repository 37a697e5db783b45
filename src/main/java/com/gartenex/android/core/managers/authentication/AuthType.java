/*
 * Enumerates the five authentication modes, from NONE to DEVICE_TOKEN.
 */
package com.gartenex.android.core.managers.authentication;

public enum AuthType {
    NONE, BASIC, BASIC_USER_NAME, USER_TOKEN, DEVICE_TOKEN;
}
