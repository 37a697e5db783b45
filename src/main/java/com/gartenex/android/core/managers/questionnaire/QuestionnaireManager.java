/*
 * Keeps per-user questionnaire answers, keyed by version, in QuestionnaireStore and pushes them to
 * the backend through BackendManager. Answers enter the store unsent through
 * putQuestionnaireAnswers. An upload marks the stored wrapper as sent and writes it back only when
 * the request succeeds, so a failed upload leaves it for uploadUnsentQuestionnaires to send again.
 * The store must be initialised before any instance method here is called, since each one reads or
 * writes its map.
 */
package com.gartenex.android.core.managers.questionnaire;

import com.android.volley.VolleyError;
import com.gartenex.android.core.managers.backend.BackendManager;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.backend.network.requests.AbstractResponseListener;
import com.gartenex.android.core.managers.questionnaire.model.QuestionnaireWrapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Singleton
public class QuestionnaireManager {
    public static int DEFAULT_USER_ID = -1;

    public enum QuestionsEnum {
        WEARABLE(1, "WEAR"),
        MEDICAL_CONDITION(2, "MEDICAL"),
        AGE(3, "AGE"),
        GOALS(4, "GOALS");

        private int mIndex;
        private String mQuestion;

        QuestionsEnum(int index, String question) {
            this.mIndex = index;
            this.mQuestion = question;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getQuestion() {
            return mQuestion;
        }
    }

    /**
     * Matches the text code case-insensitively first, then falls back to reading value as an
     * index: "wear" gives WEARABLE and "3" gives AGE. Text that matches no code and is not numeric
     * fails in parseInt with NumberFormatException, so only a numeric value with no matching index
     * reaches the IllegalStateException.
     */
    public static QuestionsEnum getQuestionsEnumByValue(String value) {
        for (QuestionsEnum qe : QuestionsEnum.values()) {
            if (qe.getQuestion().equalsIgnoreCase(value)) {
                return qe;
            }
        }

        for (QuestionsEnum qe : QuestionsEnum.values()) {
            if (qe.getIndex() == Integer.parseInt(value)) {
                return qe;
            }
        }

        throw new IllegalStateException("Unknown Question answer!");
    }

    public static String CURRENT_VERSION = "4.0";

    @Inject
    private BackendManager mBackendManager;

    @Inject
    private QuestionnaireStore mStore;

    /**
     * Returns null both when the user or version has no entry and when clearQuestionnaireAnswers
     * has set that version to null.
     */
    public UserQuestionnaireAnswers getQuestionnaireAnswers(int userId, String version) {
        final QuestionnaireWrapper wrapper = mStore.get(userId, version);
        if (wrapper == null) {
            return null;
        }

        return wrapper.getAnswers();
    }

    public void putQuestionnaireAnswers(int userId, UserQuestionnaireAnswers answers) {
        // Always wraps the answers as unsent, so putting answers again for a version that was
        // already sent replaces that entry and queues it for upload again; the store takes the key
        // from the answers' own version.
        mStore.put(userId, wrapQuestionnaireAnswers(answers, false));
    }

    public void clearQuestionnaireAnswers(int userId, String version) {
        mStore.clear(userId, version);
    }

    public void uploadQuestionnaireAnswers(int userId, String version) {
        final QuestionnaireWrapper questionnaireWrapper = mStore.get(userId, version);
        if (questionnaireWrapper != null) {
            // This wrapper is the object held in the store's map, so this call and the later
            // setSent change the stored entry directly; the put in the callback then persists it.
            questionnaireWrapper.setUserId(userId);
            mBackendManager.setUserQuestionnaireAnswersRequest(questionnaireWrapper.getAnswers(), new AbstractResponseListener<Void>() {
                @Override
                public void onSuccessResponse(Void response) {
                    questionnaireWrapper.setSent(true);
                    mStore.put(questionnaireWrapper.getUserId(), questionnaireWrapper);
                }

                @Override
                protected boolean handleErrorResponse(VolleyError error) {
                    // no need to do anything, questionnaire has not been marked as sent so will be sent next time.
                    return true;
                }
            });
        }
    }

    /**
     * Collects every stored entry that is non-null and unsent, stamping each with its map key as
     * the user id, then starts an upload for each. When nothing is unsent, the callback runs at
     * once.
     */
    public void uploadUnsentQuestionnaires(final Runnable completeCallBack) {
        // find all unsent questionnaires
        final QuestionnaireStore.QuestionnaireUsersMap map = mStore.getMap();
        final List<QuestionnaireWrapper> list = new ArrayList<QuestionnaireWrapper>();
        for (Integer userId : map.keySet()) {
            QuestionnaireStore.QuestionnaireMap userMap = map.get(userId);
            for (String version : userMap.keySet()) {
                final QuestionnaireWrapper wrapper = userMap.get(version);
                if (wrapper != null && !wrapper.isSent()) {
                    wrapper.setUserId(userId);
                    list.add(wrapper);
                }
            }
        }

        if (list.isEmpty()) {
            completeCallBack.run();
            return;
        }

        // upload all unsent questionnaires
        final AtomicInteger pendingCompletion = new AtomicInteger(list.size());
        for (final QuestionnaireWrapper questionnaireWrapper : list) {
            mBackendManager.setUserQuestionnaireAnswersRequest(questionnaireWrapper.getAnswers(), new AbstractResponseListener<Void>() {
                @Override
                public void onSuccessResponse(Void response) {
                    questionnaireWrapper.setSent(true);
                    mStore.put(questionnaireWrapper.getUserId(), questionnaireWrapper);
                    if (pendingCompletion.decrementAndGet() == 0) {
                        completeCallBack.run();
                    }
                }

                @Override
                protected boolean handleErrorResponse(VolleyError error) {
                    // no need to do anything, questionnaire has not been marked as sent so will be sent next time.
                    return true;
                }
            });
        }
    }

    // private methods
    // =================================================================================
    private QuestionnaireWrapper wrapQuestionnaireAnswers(UserQuestionnaireAnswers answers, boolean sent) {
        final QuestionnaireWrapper wrapper = new QuestionnaireWrapper();
        wrapper.setSent(sent);
        wrapper.setAnswers(answers);

        return wrapper;
    }

}
