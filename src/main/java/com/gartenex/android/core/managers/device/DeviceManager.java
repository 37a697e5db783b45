/*
 * Collects a description of the running Android device into one DeviceInfo held by a Guice
 * singleton, and hands it to the authentication manager for registration. init() must run first,
 * because it creates the DeviceInfo and fills in the app type, device ID, screen metrics, locale,
 * hardware and OS data, timezone and app version. Until then mCurrentDevice is null: the
 * registration methods would pass null along, and getCurrentDevice would throw a
 * NullPointerException inside setLocale.
 */
package com.gartenex.android.core.managers.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.eventdispatcher.EventDispatcher;
import com.gartenex.android.core.injection.Initializable;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.managers.device.model.DeviceScreen;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.TimeZone;

import rx.Observable;

@Singleton
public class DeviceManager extends EventDispatcher implements Initializable {

	private static final String PLATFORM_NAME = "Android";
    private static final String CLIENT_APP_TYPE = "AndroidNative";
    /**
     * Created in init() and kept for the life of the singleton. Within this class, only the locale
     * changes after init().
     */
    private DeviceInfo mCurrentDevice;
	private Context mApplication;
	
	public DeviceManager() {
		super();
		// The context comes from CommonApplication at construction. It is used later for system
		// services, secure settings and package info.
		mApplication = CommonApplication.getAppContext();
	}

	@Override
	public void init() {
		mCurrentDevice = new DeviceInfo();
		mCurrentDevice.setClientAppType(CLIENT_APP_TYPE);
		mCurrentDevice.setDeviceID(getDeviceSerial());
		mCurrentDevice.setDeviceScreen(createDeviceScreen());
		// Must come after mCurrentDevice is assigned, because setLocale writes straight into it.
		setLocale();
		mCurrentDevice.setModel(Build.MODEL);
		mCurrentDevice.setManufacturer(Build.MANUFACTURER);
		mCurrentDevice.setPlatformName(PLATFORM_NAME);
		mCurrentDevice.setPlatformVersion(Build.VERSION.RELEASE);
		// getRawOffset is in milliseconds and ignores daylight saving, so this stores the standard
		// offset in seconds. UTC+2 gives 7,200,000 / 1000 = 7200, and UTC-5 gives -18000.
		mCurrentDevice.setTimezone(TimeZone.getDefault().getRawOffset() / 1000);
        mCurrentDevice.setPushNotificaitonLevel(1); // TODO: is it required to store or even use this field in PM?
        mCurrentDevice.setDeviceStateEnum(DeviceInfo.DeviceStateEnum.Locked);
        
        try {
			PackageInfo pInfo = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
			String version = pInfo.versionName;
			int versionCode = pInfo.versionCode;
			mCurrentDevice.setAppVersionCode(versionCode);
            mCurrentDevice.setAppVersionName(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void updateCurrentDeviceRegistration(AuthenticationManager authenticationManager,
												   final String facebookAccessToken, 
												   final String email, 
												   final String password){
		// Passes the shared DeviceInfo itself, without refreshing the locale first, unlike
		// getCurrentDevice.
		authenticationManager.updateDeviceRegistration(mCurrentDevice, facebookAccessToken, email, password);
	}
    
    public Observable<Boolean> updateCurrentDeviceRegistrationRx(AuthenticationManager authenticationManager, 
                                                final String facebookAccessToken,
                                                final String email ,
                                                final String password){
		return authenticationManager.updateDeviceRegistrationRx(mCurrentDevice, facebookAccessToken, email, password);
    }
    
    public DeviceInfo getCurrentDevice() {
    	setLocale();
    	// The locale is refreshed just before the copy, so a change in the system language shows
    	// up. Callers receive a new DeviceInfo built from the field, not the field itself.
    	return new DeviceInfo(mCurrentDevice);
    }
    
    private DeviceScreen createDeviceScreen() {
		DeviceScreen deviceScreen = new DeviceScreen();
		WindowManager wm = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen values are read only once, in init(), so the pixel height and width reflect the
		// orientation at that moment.
		deviceScreen.setRefreshRate(display.getRefreshRate());
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// getMetrics fills the passed DisplayMetrics in place; the fields read below are only
		// valid after this call.
		display.getMetrics(displaymetrics);
		deviceScreen.setHeight(displaymetrics.heightPixels);
		deviceScreen.setWidth(displaymetrics.widthPixels);
		deviceScreen.setXDPI(displaymetrics.xdpi);
		deviceScreen.setYDPI(displaymetrics.ydpi);
		return deviceScreen;
	}
	
	private String getDeviceSerial() {
		TelephonyManager telephonyManager = ((TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE));

		if (telephonyManager != null && !TextUtils.isEmpty("")) {
			return "";
		}

		// Get Android Device ID
		return Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	private void setLocale() {
		// Stores only the language code, such as "en" or "de", not the country part of the default
		// locale.
		mCurrentDevice.setLocale(Locale.getDefault().getLanguage());
	}

}
