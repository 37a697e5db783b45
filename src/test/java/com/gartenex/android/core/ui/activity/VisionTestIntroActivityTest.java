/*
 * Robolectric tests of the pages shown before the vision test: the disclaimer, the attention page
 * and the glasses pages. Each test starts the local backend and a user. Helpers read the page
 * currently shown in R.id.content and step past the attention page. The second test stores
 * questionnaire answers, uploads them, clears the local copy and refreshes session data, so the
 * intro must choose its glasses pages from the answers the server sent back.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.backend.model.QAnswer;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.fragment.intro.AttentionFragment;
import com.gartenex.android.core.ui.fragment.intro.DisclaimerFragment;
import com.gartenex.android.core.ui.fragment.intro.FBRFragment;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisionTestIntroActivityTest {

    /**
     * Null until a test starts the server, so tearDown checks it before stopping.
     */
    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    private static Fragment current(VisionTestIntroActivity activity) {
        // Each intro page is the fragment placed in R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Leaves the attention page of the intro that the controller holds; returns the intro. */
    private static VisionTestIntroActivity passAttention(ActivityController<VisionTestIntroActivity> intro) {
        final VisionTestIntroActivity activity = intro.get();
        idleUntil(() -> current(activity) instanceof AttentionFragment);
        // its next is enabled once its (silent) audio has played
        current(activity).getView().findViewById(R.id.next_button).performClick();
        // The next step is either the glasses page or, when no glasses page applies, the finished
        // intro.
        idleUntil(() -> current(activity) instanceof FBRFragment || activity.isFinishing());
        return activity;
    }

    @Test
    public void disclaimerAttentionAndGlassesPagesLeadToVisionTest() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();

        final VisionTestIntroActivity first = Robolectric.buildActivity(VisionTestIntroActivity.class).setup().get();
        idleUntil(() -> current(first) instanceof DisclaimerFragment);
        // Accepting the disclaimer moves on to the attention page and is remembered for later
        // launches.
        first.findViewById(R.id.disclaimer_accept_button).performClick();
        // the attention page; its back leaves the intro
        idleUntil(() -> current(first) instanceof AttentionFragment);
        first.findViewById(R.id.back_button).performClick();
        // Back on the attention page closes the intro instead of returning to the disclaimer.
        assertTrue(first.isFinishing());

        // once accepted, the intro starts at the attention page
        ActivityController<VisionTestIntroActivity> intro = Robolectric.buildActivity(VisionTestIntroActivity.class).setup();
        passAttention(intro);
        // turning the device on the glasses page starts the intro again at its attention page
        VisionTestIntroActivity activity = passAttention(intro.recreate());
        // no answers yet: two glasses pages
        View start = activity.findViewById(R.id.fbr_start_btn);
        // The start button stays hidden until a glasses page has been answered.
        assertEquals(View.INVISIBLE, start.getVisibility());
        activity.findViewById(R.id.fbr_right_btn).performClick();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        // Start opens the vision test and closes the intro.
        assertEquals(VisionTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The questionnaire's answers as the questionnaire stores and sends them. */
    private void answer(int wear, int medical) {
        // Values are indexed by question ordinal, so the first answer is wear and the second is
        // medical. The loop needs QuestionsEnum to have at most four constants, or the array index
        // overflows.
        int[] values = {wear, medical, 1970, 1};
        QAnswer[] qAnswers = new QAnswer[values.length];
        for (QuestionnaireManager.QuestionsEnum question : QuestionnaireManager.QuestionsEnum.values()) {
            qAnswers[question.ordinal()] = new QAnswer();
            qAnswers[question.ordinal()].setQuestion(question.getQuestion());
            qAnswers[question.ordinal()].setAnswer(values[question.ordinal()]);
        }
        UserQuestionnaireAnswers answers = new UserQuestionnaireAnswers();
        answers.setVersion(QuestionnaireManager.CURRENT_VERSION);
        answers.setAnswers(qAnswers);
        int userId = ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserProfile().getUserId();
        QuestionnaireManager manager = ServiceContext.getService(QuestionnaireManager.class);
        manager.putQuestionnaireAnswers(userId, answers);
        manager.uploadQuestionnaireAnswers(userId, QuestionnaireManager.CURRENT_VERSION);
        // Waits until the server's document holds the answers, such as "WEAR:3;MEDICAL:1;".
        idleUntil(() -> mServer.sessionDocument(userId).contains("<Q1Answers>WEAR:" + wear + ";MEDICAL:" + medical + ";"));
        // as on another device: the answers come back only from the server
        manager.clearQuestionnaireAnswers(userId, QuestionnaireManager.CURRENT_VERSION);
        // The refresh fetches the session data, and with it the answers, from the server.
        TestSupport.awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).refreshSessionData());
    }

    @Test
    public void servedAnswersChooseTheGlassesPages() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        // With the disclaimer marked as shown, the intro opens at its attention page.
        ServiceContext.getService(PreferenceService.class).put(VisionTestIntroActivity.PREF_KEY_DISCLAIMER_SHOWED, true);

        // reading glasses only: one page, to take the test without them
        answer(3, 1);
        VisionTestIntroActivity activity = passAttention(Robolectric.buildActivity(VisionTestIntroActivity.class).setup());
        // The single glasses page shows the text for reading glasses only.
        assertEquals(activity.getString(R.string.fbr_only_reading_answer_text), ((TextView) activity.findViewById(R.id.fbr_description)).getText().toString());

        // no glasses and no eye condition: no glasses page
        answer(1, 1);
        activity = passAttention(Robolectric.buildActivity(VisionTestIntroActivity.class).setup());
        // With no glasses page, leaving the attention page starts the vision test directly.
        assertEquals(VisionTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
