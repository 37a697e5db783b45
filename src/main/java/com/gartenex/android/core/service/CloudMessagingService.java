/*
 * Declares what a push-message handler must offer: init with the messaging configuration, then
 * handleMessage for each incoming Intent. The constants are the extra keys and action values that
 * are read from those Intents.
 */
package com.gartenex.android.core.service;

import android.content.Intent;

import com.gartenex.android.core.service.backend.response.CloudMessagingConfig;

public interface CloudMessagingService {

	final String EXTRAS_KEY_ACTION = "action";
	final String EXTRAS_KEY_MESSAGE = "message";
	final String EXTRAS_KEY_MESSAGE_TITLE = "messageTitle";
	
	final String EXTRAS_KEY_WEB_MESSAGES = "messages";
	/**
	 * Holds the same string as EXTRAS_KEY_MESSAGE_TITLE, so both names read the same Intent extra.
	 */
	final String EXTRAS_KEY_WEB_MESSAGE_TITLE = "messageTitle";
	final String EXTRAS_KEY_WEB_MESSAGE_LINK = "link";
	
	final String ACTION_WEB_MESSAGE = "webMessage";
	final String ACTION_STATUS_NOTIFICATION = "statusNotification";
	
	/**
	 * Initialize the service 
	 * @param config the cloud messaging configuration
	 */
	void init(CloudMessagingConfig config);
	
	void handleMessage(Intent message);
}
