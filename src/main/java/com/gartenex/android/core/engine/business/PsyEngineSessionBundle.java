/*
 * Wraps a session id with value semantics: two bundles are equal when their ids match, and the
 * hash is the id itself, which keeps equals and hashCode consistent.
 */
package com.gartenex.android.core.engine.business;

public class PsyEngineSessionBundle {
	private int mPsyEngineSessionId;

    public PsyEngineSessionBundle(int sessionId) {
    	mPsyEngineSessionId = sessionId;
    }
    
    public int getSessionId() {
		return mPsyEngineSessionId;
	}

	/**
	 * Changing the id changes equality and hash, so a bundle should not be changed while it sits
	 * in a hash-based collection.
	 */
	public void setSessionId(int sessionId) {
		this.mPsyEngineSessionId = sessionId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if(o == this) {
			return true;
		}
		
		if (!(o instanceof PsyEngineSessionBundle)) {
			return false;
		}
		
		PsyEngineSessionBundle to = (PsyEngineSessionBundle) o;
		
		return (this.mPsyEngineSessionId == to.mPsyEngineSessionId);
		
	}
	
	@Override
	public int hashCode() {
		return mPsyEngineSessionId;
	}
	
	@Override
	public String toString() {
		return "SessionId: " + mPsyEngineSessionId;
	}
}
