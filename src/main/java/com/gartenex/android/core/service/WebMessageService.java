/*
 * Stores WebMessage objects with push and returns one with pop.
 */
package com.gartenex.android.core.service;

import com.gartenex.android.core.service.model.WebMessage;

public interface WebMessageService {
	
	WebMessage pop();

	void push(WebMessage message);
}
