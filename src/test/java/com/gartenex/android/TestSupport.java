package com.gartenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.engine.IPsyEngine;
import com.gartenex.android.core.engine.answer.AbstractPsyEngineAnswer;
import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.business.PsyEngineSessionBundle;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.backend.model.QAnswer;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.LaunchActivity;
import com.gartenex.android.core.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * What the tests share: the app's requests run on real network threads and answer on the main
 * looper, so a test runs the looper until what it waits for has happened.
 */
public final class TestSupport {

    /** The port the app's settings name for the backend replacement. */
    public static final int BACKEND_PORT = 8089;

    private TestSupport() {
    }

    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app as its launcher does, on a device with an Android id, and returns the intent of
     * the screen it routed to.
     */
    public static Intent launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the action and waits for the session data delivery it leads to; returns the delivery. */
    public static SessionDataDeliveryEvent awaitDelivery(Runnable action) {
        final SessionDataManager sessionDataManager = ServiceContext.getService(SessionDataManager.class);
        final SessionDataDeliveryEvent[] delivery = new SessionDataDeliveryEvent[1];
        IEventListener listener = new IEventListener() {
            @Override
            public void onEvent(IEvent event) {
                delivery[0] = (SessionDataDeliveryEvent) event;
            }
        };
        sessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, listener);
        try {
            action.run();
            idleUntil(() -> delivery[0] != null);
        } finally {
            sessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, listener);
        }
        return delivery[0];
    }

    /** A new anonymous user with fresh session data, as the welcome screen makes one. */
    public static void createUser() {
        final AuthenticationManager authenticationManager = ServiceContext.getService(AuthenticationManager.class);
        authenticationManager.createUser();
        idleUntil(() -> authenticationManager.isLoggedIn());
        awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).refreshSessionData());
    }

    /**
     * Plays the served session (the vision test, or else the training session) through the app's
     * engine, answering each trial as the player says, and returns the session's record.
     */
    public static SessionRecord playSession(boolean training, Function<IPsyEngineTrial, AbstractPsyEngineAnswer> player) {
        IPsyEngine engine = ServiceContext.getService(IPsyEngine.class);
        PsyData sessionData = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData();
        Point center = new Point(240, 240);
        PsyEngineSessionBundle bundle = training ? engine.startTrainingSession(center, 160f, sessionData)
                : engine.startVisionTestSession(center, sessionData, 40);
        IPsyEngineBlock block;
        while ((block = engine.getNextBlock(bundle)) != null) {
            IPsyEngineTrial trial;
            while ((trial = block.getNextTrial()) != null) {
                trial.setUserAnswer(player.apply(trial));
            }
        }
        SessionRecord record = engine.createSessionRecord(bundle);
        engine.endSession(bundle);
        return record;
    }

    /** Plays the served session with right answers only and uploads it as the app does. */
    public static SessionDataDeliveryEvent completeSession(boolean training) {
        final SessionRecord record = playSession(training, trial -> trial.getCorrectAnswer());
        return awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).setMandatorySessionResults(record));
    }

    /**
     * Ends the app as its process would end, so that the next test starts anew: the app's own exit
     * drops the started system, and Parse, which a process initializes once, is reset.
     */
    public static void endProcess() {
        ((CommonApplication) RuntimeEnvironment.getApplication()).onExit();
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time, as the clock goes on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens a row of the main screen's drawer and returns the fragment it shows once settled. */
    public static Fragment openFromDrawer(MainActivity activity, int row) {
        ListView drawer = (ListView) activity.findViewById(R.id.nav_drawer_list);
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        idleFor(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Stores the current user's questionnaire answers, all with the given answer, as the questionnaire does before it sends them. */
    public static void storeQuestionnaireAnswers(int answer) {
        UserQuestionnaireAnswers answers = new UserQuestionnaireAnswers();
        answers.setVersion(QuestionnaireManager.CURRENT_VERSION);
        QAnswer[] qAnswers = new QAnswer[QuestionnaireManager.QuestionsEnum.values().length];
        for (QuestionnaireManager.QuestionsEnum question : QuestionnaireManager.QuestionsEnum.values()) {
            qAnswers[question.ordinal()] = new QAnswer();
            qAnswers[question.ordinal()].setQuestion(question.getQuestion());
            qAnswers[question.ordinal()].setAnswer(answer);
        }
        answers.setAnswers(qAnswers);
        int userId = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserProfile().getUserId();
        ServiceContext.getService(QuestionnaireManager.class).putQuestionnaireAnswers(userId, answers);
    }

    /** The activity's fragment of the given type, or null. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
