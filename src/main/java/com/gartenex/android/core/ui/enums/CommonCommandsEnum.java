/*
 * Declares three commands: refresh state, skip the refresh, or close the app.
 */
package com.gartenex.android.core.ui.enums;

public enum CommonCommandsEnum {
    REFRESH_STATE,
    DO_NOT_REFRESH_STATE,
    CLOSE_APP
}
