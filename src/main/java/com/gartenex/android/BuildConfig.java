package com.gartenex.android;

import com.gartenex.android.google.service.GoogleServiceConfiguration;

/**
 * Build settings (written by hand: the Maven build generates no BuildConfig).
 */
public final class BuildConfig {

    public static final GoogleServiceConfiguration.Profile PROFILE = GoogleServiceConfiguration.Profile.DEV;

    private BuildConfig() {
    }
}
