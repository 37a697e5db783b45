/*
 * A Robolectric test of the welcome screen on a fresh start. A user is created on the backend
 * while a loader is shown, the pager shows three pages, and the two buttons open the questionnaire
 * or the login. tearDown stops the server when a test has started it.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    @Test
    public void newUserIsCreatedAndButtonsOpenQuestionnaireOrLogin() {
        mServer = BackendServer.start(BACKEND_PORT);
        // No user is created beforehand, so the launch path must create one.
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, TestSupport.launch()).setup().get();
        // the loader stays until the new user's session data has come
        final View loader = activity.findViewById(R.id.loader_container);
        // The loader hides only once the new user's session data has arrived.
        idleUntil(() -> loader.getVisibility() == View.GONE);
        // The server must hold exactly one user, and it must be the user in the session data.
        assertEquals(mServer.userIds(), List.of(ServiceContext.getService(SessionDataManager.class)
                .getCurrentSessionData().getUserData().getUserProfile().getUserId()));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        activity.findViewById(R.id.welcome_get_started).performClick();
        // Get started opens the questionnaire.
        assertEquals(QuestionnaireActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.welcome_already_user).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the ALREADY_MEMBER command under the REGISTER command's key.
        assertEquals(NavigationCommandsEnum.ALREADY_MEMBER.getCommand(), login.getStringExtra(NavigationCommandsEnum.REGISTER.getCommand()));
    }
}
