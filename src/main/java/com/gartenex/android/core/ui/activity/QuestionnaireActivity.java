/*
 * Runs a four-step questionnaire as a chain of fragments (goals, then Q1, Q2 and Q3), each handing
 * its chosen position back through onNextClicked, which records it in a shared Bundle and shows
 * the next fragment. After Q3 the collected values become a UserQuestionnaireAnswers that is
 * stored and uploaded for the current user. In flow A the activity then opens the authentication
 * screen. Otherwise it shows a progress fragment, listens for a session data delivery event and
 * refreshes the session data, then either opens the main screen or pops back to Q3 with an error
 * toast. The listener is removed when the event arrives or in onDestroy.
 */
package com.gartenex.android.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.core.SystemInitializer;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.backend.model.QAnswer;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.flow.UserStatusManager;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.ui.control.IQuestionnaireController;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.ui.fragment.questionnaire.GoalsFragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q1Fragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q2Fragment;
import com.gartenex.android.core.ui.fragment.questionnaire.Q3Fragment;
import com.gartenex.android.core.ui.fragment.registration.ProgressFragment;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

import java.util.List;

import static com.gartenex.android.core.managers.questionnaire.QuestionnaireManager.QuestionsEnum.AGE;
import static com.gartenex.android.core.managers.questionnaire.QuestionnaireManager.QuestionsEnum.GOALS;
import static com.gartenex.android.core.managers.questionnaire.QuestionnaireManager.QuestionsEnum.MEDICAL_CONDITION;
import static com.gartenex.android.core.managers.questionnaire.QuestionnaireManager.QuestionsEnum.WEARABLE;

public class QuestionnaireActivity extends CommonActionBarActivity implements IQuestionnaireController, IEventListener {

    /**
     * Bundle keys, one per step; onNextClicked writes them and createUserQuestionnaireAnswers
     * reads them back.
     */
    public static final String QUEST_GOALS_ANSWERS = "quest_goals_answers";
    public static final String QUEST_Q1_ANSWERS = "quest_q1_answers";
    public static final String QUEST_Q2_ANSWERS = "quest_q2_answers";
    public static final String QUEST_Q3_ANSWERS = "quest_q3_answers";

    @Inject
    private QuestionnaireManager mQuestionnaireManager;

    @Inject
    private SessionDataManager mSessionDataManager;

    @Inject
    private UserStatusManager mUserStatusManager;

    /**
     * Created empty in onCreate and never restored from saved state, so Bundle.getInt yields 0 for
     * any step whose answer was not recorded in this instance.
     */
    private Bundle mAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return skips layout and fragment setup entirely, so nothing below runs on an
        // uninitialized system.
        if (!SystemInitializer.getInstance().isInitialized()) {
            // System not initialized: restart through the launch activity
            this.finish();
            startActivity(ApplicationUtils.getLaunchActivityIntent(this));
            return;
        }

        mAnswers = new Bundle();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quest_activity);
        getSupportActionBar().setTitle("");

        // Only a fresh start adds the goals step; on recreation the fragment manager restores
        // whatever fragment was showing.
        if (savedInstanceState == null) {
            changeMainFragment(GoalsFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity comes back to the foreground with the progress fragment on top, popping
        // it shows the question beneath again instead of a stale spinner.
        final Fragment visibleFragment = getVisibleFragment();
        if(visibleFragment instanceof ProgressFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        if (mSessionDataManager != null) {
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
        super.onDestroy();
    }

    @Override
    public void onNextClicked(Fragment f, int pos) {
        // Each step stores its position and replaces itself with the next step, so the order is
        // fixed: goals, Q1, Q2, Q3. For example, Q1 position 0 is stored as 1.
        if (f instanceof GoalsFragment) {
            mAnswers.putInt(QUEST_GOALS_ANSWERS, pos);
            changeMainFragment(Q1Fragment.newInstance());
        }
        if (f instanceof Q1Fragment) {
            // The Q1 answer is stored one-based
            mAnswers.putInt(QUEST_Q1_ANSWERS, pos+1);
            changeMainFragment(Q2Fragment.newInstance());
        }
        if (f instanceof Q2Fragment) {
            mAnswers.putInt(QUEST_Q2_ANSWERS, pos);
            changeMainFragment(Q3Fragment.newInstance());
        }
        if (f instanceof Q3Fragment) {
            // A Q3 answer of 0 is stored as 2
            mAnswers.putInt(QUEST_Q3_ANSWERS, pos == 0 ? 2 : pos);
            // Set result
            setResultAndProceed();
        }
    }

    /**
     * Uses the activity's default back handling, which undoes the last fragment transaction or
     * finishes the activity.
     */
    @Override
    public void onBackClicked() { 
        super.onBackPressed();
    }

    /**
     * Answers are stored before branching, so both flows upload them. The listener is added before
     * refreshSessionData so a delivery reported during that call is still received.
     */
    private void setResultAndProceed() {
        // Store answers
        this.storeAnswers();

        if (!mUserStatusManager.isFlowA()) {
            // Show progress fragment to indicate that we are retrieving the session data from the
            // server
            changeMainFragment(ProgressFragment.newInstance());

            // Registering on session data delivery event
            mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
            // Refreshing the session data
            mSessionDataManager.refreshSessionData();
        } else {
            navigateToRegistration();
        }
    }

    /**
     * Navigates to the main activity
     */
    @SuppressLint("NewApi")
    private void navigateToMainFlow() {
        // Only the boolean passed to getMainActivityIntent depends on the platform level.
        if (ApplicationUtils.isAboveIcecreamSandwich()) {
            startActivity(ApplicationUtils.getMainActivityIntent(this, false));
        } else {
            startActivity(ApplicationUtils.getMainActivityIntent(this, true));
        }
    }

    /**
     * Navigate back to the authentication activity where post questionnaire will be displayed
     */
    private void navigateToRegistration() {
        // The REGISTER command is the extra's key and QUESTIONNAIRE_COMPLETE its value, telling
        // the authentication activity the questionnaire is done.
        Intent toAuthIntent = ApplicationUtils.getAuthenticationActivityIntent(this);
        toAuthIntent.putExtra(NavigationCommandsEnum.REGISTER.getCommand(),
                NavigationCommandsEnum.QUESTIONNAIRE_COMPLETE.getCommand());
        startActivity(toAuthIntent);
    }

    private void storeAnswers() {
        // Needs current session data with a user profile; a missing link in this chain throws. The
        // same id is used to store the answers locally and then upload them.
        final int currentUserId = mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile().getUserId();
        final UserQuestionnaireAnswers userQuestionnaireAnswers = createUserQuestionnaireAnswers();
        mQuestionnaireManager.putQuestionnaireAnswers(currentUserId, userQuestionnaireAnswers);
        mQuestionnaireManager.uploadQuestionnaireAnswers(currentUserId, QuestionnaireManager.CURRENT_VERSION);
    }

    // Creates and returns UserQuestionnaireAnswers from the answers held in mAnswers
    private UserQuestionnaireAnswers createUserQuestionnaireAnswers() {
        final UserQuestionnaireAnswers userQuestionnaireAnswers = new UserQuestionnaireAnswers();
        
        userQuestionnaireAnswers.setVersion(QuestionnaireManager.CURRENT_VERSION);
        // The array has one slot per QuestionsEnum constant, and each answer goes at its
        // question's ordinal: Q1 feeds WEARABLE, Q2 AGE, Q3 MEDICAL_CONDITION. Constants beyond
        // these four keep null slots.
        final QAnswer[] answers = new QAnswer[QuestionnaireManager.QuestionsEnum.values().length];
        answers[GOALS.ordinal()] = createUserAnswer(GOALS.getQuestion(), mAnswers.getInt(QUEST_GOALS_ANSWERS));
        answers[WEARABLE.ordinal()] = createUserAnswer(WEARABLE.getQuestion(), mAnswers.getInt(QUEST_Q1_ANSWERS));
        answers[AGE.ordinal()] = createUserAnswer(AGE.getQuestion(), mAnswers.getInt(QUEST_Q2_ANSWERS));
        answers[MEDICAL_CONDITION.ordinal()] = createUserAnswer(MEDICAL_CONDITION.getQuestion(), mAnswers.getInt(QUEST_Q3_ANSWERS));
        userQuestionnaireAnswers.setAnswers(answers);
        
        return userQuestionnaireAnswers;
    }
    
    /**
     * Pairs a question text with its stored numeric answer.
     */
    private QAnswer createUserAnswer(String question, int answer) {
        final QAnswer qAnswer = new QAnswer();
        qAnswer.setQuestion(question);
        qAnswer.setAnswer(answer);
        return qAnswer;
    }

    /**
     * Scans from the end of the fragment list and returns the last non-null fragment whose
     * user-visible hint is set. The list can hold null entries, hence the check; an empty list or
     * no visible fragment gives null.
     */
    private Fragment getVisibleFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(int i = fragments.size() - 1; i >= 0; i--){
            Fragment fragment = fragments.get(i);
            if(fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onEvent(IEvent iEvent) {
        // Removing the listener first means a single delivery drives navigation once.
        // SUCCESSFUL_FRESH opens the main screen; every other result removes the progress fragment
        // and reports a network error.
        if (iEvent instanceof SessionDataDeliveryEvent) {
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);

            SessionDataDeliveryEvent sessionDataDeliveryEvent = (SessionDataDeliveryEvent)iEvent;

            switch (sessionDataDeliveryEvent.getDeliveryResult()) {
                case SUCCESSFUL_FRESH:
                    navigateToMainFlow();
                    break;
                default:
                    // Revert screen back to Q3
                    getSupportFragmentManager().popBackStack();
                    Toast.makeText(this, this.getString(R.string.server_error_network), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
