/*
 * Binds the shared service interfaces to their Google-backed implementations and picks
 * per-environment settings from the build profile. Each getter switches on the build-time profile:
 * DEV and QA read their own settings entry, and every other value falls through to the PROD entry.
 * The getters keep no state and can be called in any order.
 */
package com.gartenex.android.google.service;

import android.content.Context;

import com.gartenex.android.BuildConfig;
import com.gartenex.android.core.common.enums.SettingsEnum;
import com.gartenex.android.core.service.CloudMessagingService;
import com.gartenex.android.core.service.PurchaseService;
import com.gartenex.android.core.service.ServiceConfiguration;
import com.gartenex.android.core.service.impl.GoogleAnalyticsTrackerService;
import com.gartenex.android.core.util.AdvertisingIdProvider;
import com.gartenex.android.google.service.impl.CloudMessagingServiceImpl;
import com.gartenex.android.google.service.impl.GoogleAnalyticsTrackerServiceImpl;
import com.gartenex.android.google.service.impl.PurchaseServiceImpl;
import com.gartenex.android.google.util.AdvertisingIdProviderImpl;

public class GoogleServiceConfiguration extends ServiceConfiguration {

	public GoogleServiceConfiguration(Context context) {
		super(context);
	}

	@Override
	protected void configure() {
		// Each bind maps an interface requested elsewhere to the class resolved for it, so code
		// that asks for PurchaseService receives PurchaseServiceImpl.
		bind(PurchaseService.class).to(PurchaseServiceImpl.class);
		bind(CloudMessagingService.class).to(CloudMessagingServiceImpl.class);
		bind(AdvertisingIdProvider.class).to(AdvertisingIdProviderImpl.class);
		bind(GoogleAnalyticsTrackerService.class).to(GoogleAnalyticsTrackerServiceImpl.class);
	}

	/**
	 * The environments a build can target.
	 */
	public static enum Profile {
		DEV, QA, PROD
	}

	@Override
	public String getServerAddress() {
		// A DEV profile returns the dev address and QA returns the qa address; PROD, and any value
		// not listed, takes the default branch, so an unexpected profile reaches production
		// settings.
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.SERVER_ADDRESS_DEV.getValue();
			case QA:
				return SettingsEnum.SERVER_ADDRESS_QA.getValue();
			default:
				return SettingsEnum.SERVER_ADDRESS_PROD.getValue();
		}
	}

	@Override
	public String getApiEndpoint() {
		// Uses the same DEV, QA and default branching as the server address.
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.API_ENDPOINT_DEV.getValue();
			case QA:
				return SettingsEnum.API_ENDPOINT_QA.getValue();
			default:
				return SettingsEnum.API_ENDPOINT_PROD.getValue();
		}
	}

	@Override
	public String getBugSenseId() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.BUG_SENSE_ID_DEV.getValue();
			case QA:
				return SettingsEnum.BUG_SENSE_ID_QA.getValue();
			default:
				return SettingsEnum.BUG_SENSE_ID_PROD.getValue();
		}
	}

	@Override
	public String getParseAppId() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.PARSE_APP_ID_DEV.getValue();
			case QA:
				return SettingsEnum.PARSE_APP_ID_QA.getValue();
			default:
				return SettingsEnum.PARSE_APP_ID_PROD.getValue();
		}
	}

	@Override
	public String getParseClientKey() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.PARSE_CLIENT_KEY_DEV.getValue();
			case QA:
				return SettingsEnum.PARSE_CLIENT_KEY_QA.getValue();
			default:
				return SettingsEnum.PARSE_CLIENT_KEY_PROD.getValue();
		}
	}

	@Override
	public String getAppsFlyerDevKey() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.PARSE_CLIENT_KEY_DEV.getValue();
			case QA:
				return SettingsEnum.PARSE_CLIENT_KEY_QA.getValue();
			default:
				return SettingsEnum.PARSE_CLIENT_KEY_PROD.getValue();
		}
	}

	@Override
	public String getGaTrackingId() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.GA_TRACKING_ID_DEV.getValue();
			case QA:
				return SettingsEnum.GA_TRACKING_ID_QA.getValue();
			default:
				return SettingsEnum.GA_TRACKING_ID_PROD.getValue();
		}
	}

	@Override
	public boolean isLoggingEnabled() {
		// Same profile switch, but the setting is read as a boolean through getBoolValue instead
		// of as a string.
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.LOGGING_ENABLED_DEV.getBoolValue();
			case QA:
				return SettingsEnum.LOGGING_ENABLED_QA.getBoolValue();
			default:
				return SettingsEnum.LOGGING_ENABLED_PROD.getBoolValue();
		}
	}

	@Override
	public boolean isHiddenSettings() {
		// Fixed for this configuration and does not depend on the profile.
		return false;
	}

	@Override
	public String getApptimizerKey() {
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.APPTIMIZER_KEY_DEV.getValue();
			case QA:
				return SettingsEnum.APPTIMIZER_KEY_QA.getValue();
			default:
				return SettingsEnum.APPTIMIZER_KEY_PROD.getValue();
		}
	}

	@Override
	public String getGcmSenderId() {
		// Selected per profile like the other settings, with PROD as the fallback.
		switch (BuildConfig.PROFILE) {
			case DEV:
				return SettingsEnum.GCM_SENDER_ID_DEV.getValue();
			case QA:
				return SettingsEnum.GCM_SENDER_ID_QA.getValue();
			default:
				return SettingsEnum.GCM_SENDER_ID_PROD.getValue();
		}
	}
}
