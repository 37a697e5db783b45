/*
 * Carries a device's identity, platform, app build, push token, locale, screen and state as one
 * JSON object, whose keys come from the field annotations rather than the accessor names. Callers
 * fill it through the setters and Jackson reads or writes the annotated private fields. The screen
 * details sit in a nested DeviceScreen that serializes as the "Screen" object, and the copy
 * constructor gives that nested object its own instance.
 */
package com.gartenex.android.core.managers.device.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null references are left out of the JSON. The int fields (Timezone, AppVersion,
 * PushNotificationsLevel) are primitives, so they are always written, and any that were never set
 * go out as 0.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
public class DeviceInfo {

    /**
     * Jackson writes these constants by name under the "State" key. If no state was set, the field
     * is null and the key is omitted.
     */
    public enum DeviceStateEnum {
        Jailbreak,
        Rooted,
        Locked
    }

    @JsonProperty( "DeviceID" )
    private String mDeviceID;

    @JsonProperty( "PlatformName" )
    private String mPlatformName;

    @JsonProperty( "PlatformVersion" )
    private String mPlatformVersion;

    @JsonProperty( "ClientAppType" )
    private String mClientAppType;

    @JsonProperty( "Model" )
    private String mModel;

    @JsonProperty( "Manufacturer" )
    private String mManufacturer;

    @JsonProperty( "Timezone" )
    private int mTimezone;

    @JsonProperty( "AppVersion" )
    private int mAppVersionCode;

    /**
     * Kept apart from mReferrer: this one goes out under "AppsflyerReferrer" and the other under
     * "Referrer".
     */
    @JsonProperty( "AppsflyerReferrer" )
    private String AF_Referrer;

    @JsonProperty( "AppVersionName" )
    private String mAppVersionName;

    @JsonProperty( "CloudMessagingToken" )
    private String mGcmToken;

    @JsonProperty( "Locale" )
    private String mLocale;

    @JsonProperty( "PushNotificationsLevel" )
    private int mPushNotificaitonLevel;

    @JsonProperty( "Screen" )
    private DeviceScreen mDeviceScreen;

    @JsonProperty( "State" )
    private DeviceStateEnum mDeviceStateEnum;

    @JsonProperty( "ParseID" )
    private String mParseId;

    @JsonProperty( "Referrer" )
    private String mReferrer;

    /**
     * Jackson creates instances through this no-argument constructor when reading JSON and then
     * fills the annotated fields.
     */
    public DeviceInfo() {

    }

    /**
     * The strings and the enum value are shared with the source, since neither can be changed in
     * place. The source must already hold a non-null screen, because the DeviceScreen copy
     * constructor reads getters on whatever it receives.
     */
    public DeviceInfo( DeviceInfo deviceInfo ) {
        mDeviceID = deviceInfo.getDeviceID();
        mPlatformName = deviceInfo.getPlatformName();
        mPlatformVersion = deviceInfo.getPlatformVersion();
        mClientAppType = deviceInfo.getClientAppType();
        mModel = deviceInfo.getModel();
        mManufacturer = deviceInfo.getManufacturer();
        mTimezone = deviceInfo.getTimezone();
        mAppVersionCode = deviceInfo.getAppVersionCode();
        mGcmToken = deviceInfo.getGcmToken();
        mLocale = deviceInfo.getLocale();
        mPushNotificaitonLevel = deviceInfo.getPushNotificaitonLevel();
        mDeviceStateEnum = deviceInfo.getDeviceStateEnum();
        mAppVersionName = deviceInfo.getAppVersionName();
        mParseId = deviceInfo.getParseId();
        mReferrer = deviceInfo.getReferrer();

        // Giving the copy a new DeviceScreen means that calling setWidth and the other setters on
        // one object's screen leaves the other object's screen unchanged.
        mDeviceScreen = new DeviceScreen( deviceInfo.getDeviceScreen());
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID( String deviceID ) {
        this.mDeviceID = deviceID;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    public void setPlatformName( String platformName ) {
        this.mPlatformName = platformName;
    }

    public String getPlatformVersion() {
        return mPlatformVersion;
    }

    public void setPlatformVersion( String platformVersion ) {
        this.mPlatformVersion = platformVersion;
    }

    public String getClientAppType() {
        return mClientAppType;
    }

    public void setClientAppType( String clientAppType ) {
        this.mClientAppType = clientAppType;
    }

    public String getModel() { return mModel; }

    public void setModel( String model ) { this.mModel = model; }

    public int getTimezone() {return mTimezone; }

    public void setTimezone( int timezone ) { this.mTimezone = timezone; }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public void setAppVersionName( String appVersionName ) {
        this.mAppVersionName = appVersionName;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }


    public void setAppVersionCode( int appVersionCode ) {
        this.mAppVersionCode = appVersionCode;
    }

    public String getGcmToken() { return mGcmToken; }

    public void setGcmToken( String gcmRegistrationToken ) { this.mGcmToken = gcmRegistrationToken; }

    public String getLocale() { return mLocale; }

    public void setLocale( String locale ) { this.mLocale = locale; }

    public int getPushNotificaitonLevel() {
        return mPushNotificaitonLevel;
    }

    public void setPushNotificaitonLevel( int pushNotificaitonLevel ) {
        this.mPushNotificaitonLevel = pushNotificaitonLevel;
    }

    public DeviceScreen getDeviceScreen() {
        return mDeviceScreen;
    }

    public void setDeviceScreen( DeviceScreen deviceScreen ) {
        this.mDeviceScreen = deviceScreen;
    }

    public DeviceStateEnum getDeviceStateEnum() {
        return mDeviceStateEnum;
    }

    public void setDeviceStateEnum( DeviceStateEnum deviceStateEnum ) {
        this.mDeviceStateEnum = deviceStateEnum;
    }

    public String getManufacturer() { return mManufacturer; }

    public void setManufacturer( String manufacturer ) { this.mManufacturer = manufacturer; }

    public String getParseId() {
        return mParseId;
    }

    public void setParseId( String parseId ) {
        this.mParseId = parseId;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public void setReferrer( String referrer ) {
        this.mReferrer = referrer;
    }

    /**
     * Separate from getReferrer, which returns the value serialized as "Referrer".
     */
    public String getAF_Referrer() {
        return AF_Referrer;
    }

    public void setAF_Referrer( String AF_Referrer ) {
        this.AF_Referrer = AF_Referrer;
    }
}
