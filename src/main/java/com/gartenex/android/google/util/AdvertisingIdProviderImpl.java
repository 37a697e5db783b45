package com.gartenex.android.google.util;

import android.content.Context;

import com.gartenex.android.core.util.AdvertisingIdProvider;
import com.gartenex.android.core.util.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdProviderImpl implements AdvertisingIdProvider
{
	/**
	 * Returns null, and never throws, for the three caught failures, so callers must handle a
	 * missing id.
	 */
	@Override
	public String getAdvertisingId(final Context context)
	{
		AdvertisingIdClient.Info adInfo = null;
		try
		{
			// This call blocks while it talks to Google Play services.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		}
		catch (final IOException e)
		{
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting AdvertisingId).
			Log.d("Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).");
		}
		catch (final GooglePlayServicesRepairableException e)
		{
			// Encountered a recoverable error connecting to Google Play services. 
			Log.d("Encountered a recoverable error connecting to Google Play services.");
		}
		catch (final GooglePlayServicesNotAvailableException e)
		{
			// Google Play services is not available entirely. Using emulator?
			Log.d("Google Play services is not available entirely. Using emulator?");
		}

		// adInfo stays null whenever one of the exceptions above was caught.
		if (adInfo != null)
			return adInfo.getId();
		
		return null;
	}
}
