package com.gartenex.android.core.util;

import android.content.Context;

public interface AdvertisingIdProvider {

	/**
	 * Get the Advertising ID.
	 *
	 * @param context Context used for obtaining the advertising ID
	 * @return The advertising ID
	 */
	public String getAdvertisingId(Context context);
}
