package com.gartenex.android.core.service.model;

public class Session {
	
	private DefaultUser mCurrentUser;

	/**
	 * @return Returns current user
	 */
    public DefaultUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Sets current user object
     * @param currentUser Object to set.
     */
    public void setCurrentUser(DefaultUser currentUser) {
        mCurrentUser = currentUser;
    }
    
    /*
     * Creates a copy of the session with a cloned current user.
     */
    @Override
    public Object clone() {
    	Session clone = new Session();
    	// The copy holds whatever DefaultUser.clone() returns instead of this reference, and a
    	// null user stays null.
    	clone.mCurrentUser = (mCurrentUser != null) ? mCurrentUser.clone() : null;
    	return clone;
    }

}
