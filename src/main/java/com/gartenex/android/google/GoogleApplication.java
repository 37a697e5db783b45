/*
 * Hands the shared application base the Google-specific service configuration, which is created
 * once per application instance and returned unchanged on every call.
 */
package com.gartenex.android.google;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.service.ServiceConfiguration;
import com.gartenex.android.google.service.GoogleServiceConfiguration;

public class GoogleApplication extends CommonApplication {

	private final GoogleServiceConfiguration mServiceConfiguration = new GoogleServiceConfiguration(this);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public ServiceConfiguration getServiceConfiguration() {
		return mServiceConfiguration;
	}
}
