/*
 * Key-value preference store for booleans, ints and strings. Only the string put and get take an
 * isShared flag. getKeyForUser turns a key and a user id into a key for that user. The constants
 * are key names used with it.
 */
package com.gartenex.android.core.service;

public interface PreferenceService {

    public static final String PREFERENCE_INSTALL_REFERRER_KEY = "GOAPP_INSTALL_REF_KEY";
    public static final String PREFERENCE_INSTALL_AF_REFERRER_KEY = "GOAPP_INSTALL__AF_REF_KEY";
    public static final String USER_PACE_KEY = "GOAPP_USER_PACE_KEY";
    public static final String USER_PREVIOUS_PROGRAM_SCORE_KEY = "GOAPP_USER_PREVIOUS_PROGRAM_SCORE_KEY";
    public static final String USER_PREVIOUS_PROGRAM_LEVEL_KEY = "GOAPP_USER_PREVIOUS_PROGRAM_LEVEL_KEY";
    public static final String USER_FLOW_A_B = "GOAPP_USER_FLOW_A_B";

    void put(String key, boolean value);

    void put(String key, String value, boolean isShared);

    void put(String key, int value);

    boolean getBoolean(String key, boolean defValue);

    String get(String key, boolean isShared);

    int getInt(String key, int defValue);
    
    void remove(String key);

    String getKeyForUser(String key, int userId);
}
