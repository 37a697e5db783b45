/*
 * Carries one int bound to the JSON key "NewPaceID"; because it is a primitive, it reads 0 when
 * never set.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserTrainingPace {
	
    @JsonProperty("NewPaceID")
    private int mPaceId;

	public int getPaceId() {
		return mPaceId;
	}

	public void setPaceId(int paceId) {
		mPaceId = paceId;
	}
}
