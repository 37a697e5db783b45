/*
 * Maps each navigation constant to a fixed string key, which the constructor stores and getCommand
 * returns.
 */
package com.gartenex.android.core.ui.enums;

/**
 * Navigation commands, each identified by its command key.
 */
public enum NavigationCommandsEnum {

    REGISTER("nav_registration"),
    QUESTIONNAIRE("nav_questionnaire"),
    REGISTRATION_COMPLETE("nav_registration_complete"),
    QUESTIONNAIRE_COMPLETE("nav_questionnaire_complete"),
    ALREADY_MEMBER("nav_already_member"),
    REG_STARTED ("nav_get_started")
    ;

    private String mCommand;

    private NavigationCommandsEnum(String command) {
        this.mCommand = command;
    }

    /**
     * Returns the key exactly as given in the constant list, for example REG_STARTED yields
     * nav_get_started.
     */
    public String getCommand() {
        return mCommand;
    }
}
