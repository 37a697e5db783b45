/*
 * Contract for the current user session: reading it, setting its user, starting one as an RxJava
 * Observable, logging out and closing it.
 */
package com.gartenex.android.core.service.backend;

import com.gartenex.android.core.service.model.DefaultUser;
import com.gartenex.android.core.service.model.Session;

import rx.Observable;

public interface SessionService {

    Session getCurrentSession();

    void setCurrentUser(DefaultUser user);

    Observable<Session> startSession();

    void logout();

    void closeSession();
}
