/*
 * Holds the authentication values that backend requests need: basic credentials, the user name,
 * the user token and the device token. It stores them in shared preferences and runs the backend
 * calls that obtain them. init fills the header-name table and then loads stored values, so it
 * must run before anything reads mAuthValues. Login, sign-up, user-creation and
 * device-registration calls go through BackendManager with listeners that store any returned token
 * and dispatch the outcome as an event. Request code pulls stored values into headers through
 * addAuthenticationHeaders, and a NOT_AUTHORIZED request event drops the user token.
 */
package com.gartenex.android.core.managers.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.eventdispatcher.EventDispatcher;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.injection.Initializable;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.RequestFinishedEvent;
import com.gartenex.android.core.managers.backend.model.DeviceAuthenticationToken;
import com.gartenex.android.core.managers.backend.model.ErrorResponse;
import com.gartenex.android.core.managers.backend.model.FacebookCredentials;
import com.gartenex.android.core.managers.backend.model.SingUpDirectUser;
import com.gartenex.android.core.managers.backend.model.SingUpFacebookUser;
import com.gartenex.android.core.managers.backend.model.UserAuthenticationToken;
import com.gartenex.android.core.managers.backend.network.requests.AbstractAPIRequest;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.backend.network.requests.IResponseListener;
import com.gartenex.android.core.managers.device.model.DeviceInfo;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class AuthenticationManager extends EventDispatcher implements Initializable, IEventListener {
	
	/**
	 * Name of the preferences file, which is the fully qualified class name.
	 */
	public static final String SHARED_PREF_FILE = AuthenticationManager.class.getName();
	private static final String CHARSET_UTF8 = "UTF-8";
	
	/**
	 * Scheme prefix; a single BASIC value that already starts with it is stored verbatim.
	 */
	private static final String BASIC = "Basic";

	
	/**
	 * Taken from CommonApplication when the instance is built, not injected like the fields below.
	 */
	private Context mApplication = CommonApplication.getAppContext();
	
	@Inject
	private SessionDataManager mSessionDataManager;
	
	@Inject
	private BackendManager mBackendManager;
	
	@Inject
	private GOLogger mLogger;
	
	@Inject
	private ITracker mTracker;

	private JSON mJson = new JSON();

	/**
	 * Current value per auth type; a missing key means that type is not available. Also the lock
	 * for every read-modify-write of the stored values.
	 */
	private final Map<AuthType, String> mAuthValues = new HashMap<AuthType, String>();
	/**
	 * Header name per auth type, filled by init; its key set also decides which types loadValues
	 * and saveValues read and write.
	 */
	private final Map<AuthType, String> mAuthNames = new HashMap<AuthType, String>();
	
	/**
	 * Locale reported by the last successful device registration; null until then.
	 */
	private String mLocale;

	@Override
	public void init() {
		// A type that has no entry here never gets a header name and is never loaded or persisted.
		mAuthNames.put(AuthType.BASIC, "Authorization");
		mAuthNames.put(AuthType.BASIC_USER_NAME, "Basic_user_name");
		mAuthNames.put(AuthType.USER_TOKEN, "X-Token");
		mAuthNames.put(AuthType.DEVICE_TOKEN, "X-Device-Token");
		
		// Must follow the puts above, because loadValues only reads the types that are keys of
		// mAuthNames.
		loadValues();
	}

	/**
	 * Adds one header per requested type, with the name from mAuthNames and the value from
	 * mAuthValues. Throws IllegalStateException when the set contains NONE, and
	 * AuthenticationNotAvailableException at the first type with no stored value. Headers for
	 * types earlier in the EnumSet's ordinal order have already been added by then.
	 */
	public void addAuthenticationHeaders(AbstractAPIRequest<?> request) throws AuthenticationNotAvailableException {
		
		EnumSet<AuthType> authType = request.getAuthType();
		if ( authType.contains(AuthType.NONE) ) {
			throw new IllegalStateException("no authentication mechanism defined for " + request);
		}
		
		// The lock keeps a concurrent save or invalidate from changing values halfway through the
		// loop.
		synchronized ( mAuthValues ) {
			for ( AuthType type : authType ) {
				if ( !mAuthValues.containsKey(type) ) {
					throw new AuthenticationNotAvailableException("authType: " + type + " not available!");
				}
				request.addHeader(mAuthNames.get(type), mAuthValues.get(type));
			}
		}
	}

	/**
	 * Same rules as the request variant, but writes into a caller-supplied map; an existing key
	 * with the same header name is overwritten by put.
	 */
	public void addAuthenticationHeaders(Map<String, String> headers, EnumSet<AuthType> authType) throws AuthenticationNotAvailableException {
		
		if ( authType.contains(AuthType.NONE) ) {
			throw new IllegalStateException("no authentication mechanism defined for request");
		}
		
		synchronized ( mAuthValues ) {
			for ( AuthType type : authType ) {
				if ( !mAuthValues.containsKey(type) ) {
					throw new AuthenticationNotAvailableException("authType: " + type + " not available!");
				}
				headers.put(mAuthNames.get(type), mAuthValues.get(type));
			}
		}
	}
	
	/**
	 * Set only by a two-value BASIC save, and reloaded from preferences by init because saveValues
	 * persists every type except BASIC.
	 */
	public String getBasicUserName() throws AuthenticationNotAvailableException{
		
		synchronized ( mAuthValues ) {
		
			if ( !mAuthValues.containsKey(AuthType.BASIC_USER_NAME) ) {
				throw new AuthenticationNotAvailableException("authType: " + AuthType.BASIC_USER_NAME + " not available!");
			}
			return mAuthValues.get(AuthType.BASIC_USER_NAME);
			
		}
	}
	
	/**
	 * BASIC accepts either one value that already starts with "Basic", or a user name and password
	 * that are encoded into the header. Any other count, including one value without the prefix,
	 * throws IllegalArgumentException. Other types take exactly one value, and more throw
	 * IllegalStateException.
	 */
	private void saveAuthentication(AuthType authType, String... values) {
		
		if ( values.length == 0 ) {
			throw new IllegalArgumentException("expected at least one authentication value");
		}
		synchronized ( mAuthValues ) {
			if ( authType.equals(AuthType.BASIC) ) {
				if ( values.length == 1 && values[0].startsWith(BASIC) ) {
					mAuthValues.put(AuthType.BASIC, values[0]);
				} else if ( values.length == 2 ) {
					try {
						// Example: "anna" and "pw" give "anna:pw", which is stored as "Basic
						// YW5uYTpwdw==". NO_WRAP keeps the result on one line, as a header value
						// requires.
						byte[] encoded = Base64.encode((values[0] + ":" + values[1]).getBytes(CHARSET_UTF8), Base64.NO_WRAP);
						mAuthValues.put(AuthType.BASIC, BASIC + " " + new String(encoded, CHARSET_UTF8));
						mAuthValues.put(AuthType.BASIC_USER_NAME, values[0]);
					} catch ( UnsupportedEncodingException e) {
						// UTF-8 support is required on every Java platform, so this branch is not
						// reached in practice.
						throw new IllegalStateException(CHARSET_UTF8 + " not supported?!");
					}
				} else {
					throw new IllegalArgumentException("expected one or two authentication values for AuthType " + AuthType.BASIC);
				}
			} else {
				if ( values.length > 1 ) {
					throw new IllegalStateException("expected one authentication value for AuthType " + authType);	
				}
				mAuthValues.put(authType, values[0]);
			}
		
		
			// Persists every type after each change; BASIC itself is written as null, so it lives
			// only in memory.
			saveValues();
		
		}
	}
	
	/**
	 * Reads the map without taking the mAuthValues lock.
	 */
	public boolean hasAuthentication(AuthType authType) {
		return mAuthValues.containsKey(authType);
	}

	private void invalidateAuthentication(AuthType... authTypes) {
		
		synchronized ( mAuthValues ) {
			
			for ( AuthType authType : authTypes ) {
				mAuthValues.remove(authType);
			}
		
			// Removing a type and persisting happen under one lock, so the stored state matches
			// memory.
			saveValues();
		
		}
	}
	
	/**
	 * On success the returned user token is stored before SUCCESSFUL is dispatched, so listeners
	 * already see isLoggedIn true.
	 */
	public void createUser() {
		
		mBackendManager.requestCreateUser(new AbstractResponseListener<UserAuthenticationToken>() {
			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				return handleUserCreationError(error);
			}
			
			@Override
			public void onSuccessResponse(UserAuthenticationToken response) {
				handleUserCreationSuccess(response);
			}
			
			@Override
			public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});
	}

	
	/**
	 * A response gives FAILED_INTERNAL carrying its HTTP status, and no response gives
	 * FAILED_NETWORK. Both cases return false, unlike handleLoginError.
	 */
	private boolean handleUserCreationError(VolleyError error) {
		if ( error.networkResponse != null ) {
			CreateUserEvent event = new CreateUserEvent(CreateUserEvent.CreateUserResult.FAILED_INTERNAL);
			event.setStatusCode(error.networkResponse.statusCode);
			dispatchEvent(event);
		} else {
			dispatchEvent(new CreateUserEvent(CreateUserEvent.CreateUserResult.FAILED_NETWORK));
		}

		
		return false;
	}
	
	private void handleUserCreationSuccess(UserAuthenticationToken response) {
		saveAuthentication(AuthType.USER_TOKEN, response.getToken());
		dispatchEvent(new CreateUserEvent(CreateUserEvent.CreateUserResult.SUCCESSFUL));
	}
	
	public void login(String userName, String password) {
		// The credentials are stored before the request is sent; a 401 answer removes them again
		// through handleLoginError.
		saveAuthentication(AuthType.BASIC, userName, password);
		mBackendManager.requestUserToken(new AbstractResponseListener<UserAuthenticationToken>() {
			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				return handleLoginError(error);
			}
			
			@Override
			public void onSuccessResponse(UserAuthenticationToken response) {
				handleLoginSuccess(response);
				mTracker.trackEvent(ITracker.Event.LOGIN_SUCCEEDED, ITracker.UserType.DIRECT_USER.toString());
			}
			
			@Override
			public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});
		
	}

	public void login(FacebookCredentials credentials) {
		mBackendManager.requestUserToken(credentials, new AbstractResponseListener<UserAuthenticationToken>() {
			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				// Every Facebook login failure also logs out of the Facebook SDK before the shared
				// error handling runs.
				LoginManager.getInstance().logOut();
				return handleLoginError(error);
			}
			
			@Override
			public void onSuccessResponse(UserAuthenticationToken response) {
				handleLoginSuccess(response);
				mTracker.trackEvent(ITracker.Event.LOGIN_SUCCEEDED, ITracker.UserType.FACEBOOK_USER.toString());
			}
			
			@Override
			public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});

	}
	
	/**
	 * A 401 gives INVALID_CREDENTIALS and clears BASIC and USER_TOKEN. Another status whose body
	 * parses to AUTHENTICATE_USER_LOCKED gives LOCKED. Any other response gives FAILED_INTERNAL,
	 * and each of these returns true. No response gives FAILED_NETWORK and returns false.
	 */
	private boolean handleLoginError(VolleyError error) {
		if ( error.networkResponse != null && error.networkResponse.statusCode == 401 ) {
			// BASIC_USER_NAME is kept here; only logout removes it.
			invalidateAuthentication(AuthType.BASIC, AuthType.USER_TOKEN);

			dispatchEvent(new LogInEvent(LogInEvent.LoginResult.INVALID_CREDENTIALS));
			return true;	
		} else if ( error.networkResponse != null ) {
			if ( error.networkResponse.data != null ) {
				try {
					ErrorResponse errorResponse = mJson.deserialize(error.networkResponse.data, ErrorResponse.class);
					ErrorResponse.ErrorTypeEnum errorEnum = ErrorResponse.ErrorTypeEnum.fromString(errorResponse.getErrorId());
					if ( errorEnum == ErrorResponse.ErrorTypeEnum.AUTHENTICATE_USER_LOCKED) {
						LogInEvent event = new LogInEvent(LogInEvent.LoginResult.LOCKED);
						event.setStatusCode(error.networkResponse.statusCode);
						dispatchEvent(event);
						return true;
					}
				} catch ( IOException e ) {
					// A body that cannot be parsed does not stop handling; it falls through to
					// FAILED_INTERNAL below.
					e.printStackTrace();
				}
			}
			
			LogInEvent event = new LogInEvent(LogInEvent.LoginResult.FAILED_INTERNAL);
			event.setStatusCode(error.networkResponse.statusCode);
			dispatchEvent(event);
			return true;
		}
		dispatchEvent(new LogInEvent(LogInEvent.LoginResult.FAILED_NETWORK));
		return false;
	}
	
	private void handleLoginSuccess(UserAuthenticationToken response) {
		saveAuthentication(AuthType.USER_TOKEN, response.getToken());
		dispatchEvent(new LogInEvent(LogInEvent.LoginResult.SUCCESSFUL));
	}

	public void logout() {
		// DEVICE_TOKEN is not removed, so the device stays authenticated after logout.
		invalidateAuthentication(AuthType.BASIC, AuthType.BASIC_USER_NAME, AuthType.USER_TOKEN);
	}

	public boolean isLoggedIn() {
		return hasAuthentication(AuthType.USER_TOKEN);
	}
	
	public boolean isDeviceAuthenticated() {
		return hasAuthentication(AuthType.DEVICE_TOKEN);
	}

	public void singUpDirectUser(final SingUpDirectUser userInfo) {

		// The response type is Void, so a sign-up stores no token; the user still has to log in.
		mBackendManager.requestSingUpDirectUser(userInfo, new AbstractResponseListener<Void>() {

			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				return handleSingUpUserError(error, userInfo.getUserName());
			}

			@Override
			public void onSuccessResponse(Void response) {
				handleSingUpUserSuccess(response);
				// Tracking failures are caught and logged after the event is already dispatched,
				// so they cannot change the reported outcome.
				try {
					mTracker.trackEvent(ITracker.Event.REG_COMPLETE, ITracker.UserType.DIRECT_USER.toString());
				} catch (Exception ex) {
					Log.e("Unable to track direct registration", ex);
				}
			}
			
			@Override
			public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});
	}

	public void singUpFacebookUser(final SingUpFacebookUser userInfo) {

		mBackendManager.requestSingUpFacebookUser(userInfo, new AbstractResponseListener<Void>() {

			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				LoginManager.getInstance().logOut();
				// The email rather than the user name is passed on for the log context.
				return handleSingUpUserError(error, userInfo.getEmail());
			}

			@Override
			public void onSuccessResponse(Void response) {
				handleSingUpUserSuccess(response);
				try {
					mTracker.trackEvent(ITracker.Event.REG_COMPLETE, ITracker.UserType.FACEBOOK_USER.toString());
				} catch (Exception ex) {
					Log.e("Unable to track fb registration", ex);
				}
			}

			@Override
			public IResponseListener.ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});
	}

	/**
	 * An errorId of either already-registered type gives FAILED_ALREADY_REGISTERED and returns
	 * true. Any other response gives FAILED_INTERNAL and returns false. No response gives
	 * FAILED_NETWORK and returns false.
	 */
	private boolean handleSingUpUserError(VolleyError error, String userName){
		if ( error.networkResponse != null) {
			if ( error.networkResponse.data != null ) {
				try {
					ErrorResponse errorResponse = mJson.deserialize(error.networkResponse.data, ErrorResponse.class);
					ErrorResponse.ErrorTypeEnum errorEnum = ErrorResponse.ErrorTypeEnum.fromString(errorResponse.getErrorId());
					if (errorEnum == ErrorResponse.ErrorTypeEnum.REGISTER_DIRECT_USER_ALREADY_REGISTERED
							|| errorEnum == ErrorResponse.ErrorTypeEnum.REGISTER_FACEBOOK_USER_ALREADY_REGISTERED) {
						SingUpUserEvent event = new SingUpUserEvent(SingUpUserEvent.SingUpResult.FAILED_ALREADY_REGISTERED);
						event.setStatusCode(error.networkResponse.statusCode);
						dispatchEvent(event);
						// getBytes with a charset name can throw UnsupportedEncodingException, an
						// IOException, which the catch below handles. The two refresh calls
						// bracket the single mLogger.e call, passing true before it and false
						// after.
						String email = Base64.encodeToString(userName.getBytes(CHARSET_UTF8), Base64.NO_WRAP);
						ApplicationUtils.refreshBugsenseUserEmailInformation(email, true);
						mLogger.e("could not execute request, error code: " + error.networkResponse.statusCode + " body: " + errorResponse.toString(), error);
						ApplicationUtils.refreshBugsenseUserEmailInformation(email, false);
						return true;
					}
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}

			SingUpUserEvent event = new SingUpUserEvent(SingUpUserEvent.SingUpResult.FAILED_INTERNAL);
			event.setStatusCode(error.networkResponse.statusCode);
			dispatchEvent(event);
			return false;
		}
		dispatchEvent(new SingUpUserEvent(SingUpUserEvent.SingUpResult.FAILED_NETWORK));
		return false;
	}

	private void handleSingUpUserSuccess(Void response){dispatchEvent(new SingUpUserEvent(SingUpUserEvent.SingUpResult.SUCCESSFUL));}

	public void updateDeviceRegistration(DeviceInfo device,String parseId, String referrer, String af_referrer) {
		mBackendManager.requestDeviceToken(device, parseId, referrer, af_referrer, new AbstractResponseListener<DeviceAuthenticationToken>() {
			
			@Override
			public void onSuccessResponse(DeviceAuthenticationToken response) {
				handleDeviceRegistrationSuccess(response);
			}
			
			@Override
			protected boolean handleErrorResponse(VolleyError error) {
				handleDeviceRegistrationError(error);
				// Returns true whatever the failure, unlike the login and sign-up handlers.
				return true;
			}
			
			@Override
			public ProcessingOrder getErrorProcessingOrder() {
				return IResponseListener.ProcessingOrder.FIRST;
			}
		});
	}

	/**
	 * Nothing is sent until the first subscription. cache() makes the request run once and replays
	 * the result to later subscribers: either true followed by completion, or the VolleyError.
	 */
	public Observable<Boolean> updateDeviceRegistrationRx(final DeviceInfo device, final String parseId, final String referrer, final String af_referrer) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				mBackendManager.requestDeviceToken(device, parseId, referrer, af_referrer, new AbstractResponseListener<DeviceAuthenticationToken>() {

					@Override
					public void onSuccessResponse(DeviceAuthenticationToken response) {
						handleDeviceRegistrationSuccess(response);
						subscriber.onNext(true);
						subscriber.onCompleted();
					}

					@Override
					protected boolean handleErrorResponse(VolleyError error) {
						handleDeviceRegistrationError(error);
						subscriber.onError(error);
						return true;
					}

					@Override
					public ProcessingOrder getErrorProcessingOrder() {
						return ProcessingOrder.FIRST;
					}
				});
			}
		}).cache();
	}

	private void handleDeviceRegistrationSuccess(DeviceAuthenticationToken response) {
		// The token and locale are stored before the event is dispatched, so listeners see
		// isDeviceAuthenticated true and the new locale.
		saveAuthentication(AuthType.DEVICE_TOKEN, response.getToken());
		mLocale = response.getLocale();
		dispatchEvent(new DeviceRegistrationEvent(DeviceRegistrationEvent.RegistrationResult.SUCCESSFUL));
	}
	
	private void handleDeviceRegistrationError(VolleyError error) {
		DeviceRegistrationEvent.RegistrationResult registrationResult;
		int statusCode;
		// No response means FAILED_NETWORK, reported with status 0; otherwise FAILED_INTERNAL with
		// the HTTP status.
		if ( error.networkResponse == null ) {
			registrationResult = DeviceRegistrationEvent.RegistrationResult.FAILED_NETWORK;
			statusCode = 0;
		} else {
			registrationResult = DeviceRegistrationEvent.RegistrationResult.FAILED_INTERNAL;
			statusCode = error.networkResponse.statusCode;
		}
		DeviceRegistrationEvent event = new DeviceRegistrationEvent(registrationResult);
		event.setStatusCode(statusCode);
		dispatchEvent(event);
	}

	
	private void loadValues() {
		SharedPreferences settings = getPreferences();
		for ( AuthType authType : mAuthNames.keySet() ) {
			String authValue = settings.getString(authType.name(), null);
			// A type with no stored entry stays absent, so a type is available only if it was
			// saved earlier; BASIC is never found because saveValues writes it as null.
			if ( authValue != null ) {
				mAuthValues.put(authType, authValue);
			}
		}
	}

	private void saveValues() {
		SharedPreferences.Editor editor = getPreferences().edit();
		for ( Map.Entry<AuthType, String> authEntry: mAuthNames.entrySet() ) {
			// basic credentials are kept in memory only and removed from storage
			String authValue = authEntry.getKey() == AuthType.BASIC ? null : mAuthValues.get(authEntry.getKey());
			// putString with null removes the key, so types with no value in memory, and BASIC
			// always, are deleted from storage.
			editor.putString(authEntry.getKey().name(), authValue);
		}
		// commit writes synchronously on the calling thread, while save and invalidate still hold
		// the mAuthValues lock.
		editor.commit();
	}

	private SharedPreferences getPreferences() {
		// Mode 0 is MODE_PRIVATE.
		return mApplication.getSharedPreferences(SHARED_PREF_FILE, 0);
	}
	
	@Override
	public void onEvent(IEvent event) {
		// Only the user token is dropped; the BASIC credentials and the device token stay.
		if ( event.getType().equals(RequestFinishedEvent.NOT_AUTHORIZED )) {
			invalidateAuthentication(AuthType.USER_TOKEN);
		}
	}
	
	public String getLocale(){
		// Falls back to "en" when no registration has set a locale or the locale is empty.
		return 	TextUtils.isEmpty(mLocale) ? "en" : mLocale;
	}
}
