/*
 * Works out which onboarding stage the signed-in user has reached. It combines login state, stored
 * questionnaire answers, the profile nickname, program status and purchases. The flow A/B choice
 * comes from a stored preference that defaults to flow B. All collaborators are injected by Guice
 * into a single shared instance.
 */
package com.gartenex.android.core.managers.flow;

import android.text.TextUtils;

import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserProfile;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.questionnaire.QuestionnaireManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.PreferenceService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class UserStatusManager {

    @Inject
    private AuthenticationManager mAuthenticationManager;

    @Inject
    private QuestionnaireManager mQuestionnaireManager;

    @Inject
    private SessionDataManager mSessionDataManager;

    @Inject
    private PreferenceService mPreferenceService;

    public enum UserStatus {
        NO_USER,
        CREATED_NO_QUESTIONNAIRE, //logged in, but no questionnaire answers yet
        CREATED_NOT_REGISTERED, //flow A
        CREATED_NOT_REGISTERED_FLOW_B, //flow B
        FORCE_REGISTRATION_FLOW_B, //flow B; something was already purchased
        REGISTERED
    }

    /**
     * The checks run in a fixed order, and the first match wins. Because the questionnaire check
     * comes first, a user with a nickname but no answers in either source still gets
     * CREATED_NO_QUESTIONNAIRE. Once the user is logged in, the session data, its user data and
     * the profile must be non-null, since they are dereferenced without checks.
     */
    public UserStatus getUserStatus(){
        if(!mAuthenticationManager.isLoggedIn()) {
            return UserStatus.NO_USER;
        }
        boolean isFlowA = isFlowA();
        PsyData currentSessionData = mSessionDataManager.getCurrentSessionData();
        PsyUserProfile userProfile = currentSessionData.getUserData().getUserProfile();

        UserQuestionnaireAnswers userQuestionnaireAnswers = mQuestionnaireManager.getQuestionnaireAnswers(
                userProfile.getUserId(), QuestionnaireManager.CURRENT_VERSION);

        // Only when both sources lack answers does this stage apply. Answers present in either the
        // profile or QuestionnaireManager for CURRENT_VERSION are enough to get past it.
        if(userProfile.getQuestionnaireAnswers() == null && userQuestionnaireAnswers == null ) {
            return UserStatus.CREATED_NO_QUESTIONNAIRE;
        }
        if(isFlowA && TextUtils.isEmpty(userProfile.getNickname())){
            return UserStatus.CREATED_NOT_REGISTERED;
        }

        // TextUtils.isEmpty treats null and "" alike. In flow B, an INITIAL program status returns
        // the no-questionnaire stage even when answers exist, and any completed purchase forces
        // registration.
        if(!isFlowA && TextUtils.isEmpty(userProfile.getNickname())){
            if(currentSessionData.getUserData().getUserStatus().getProgramStatus()
                    == PsyUserStatus.PsyProgramStatusEnum.INITIAL) {
                return UserStatus.CREATED_NO_QUESTIONNAIRE;
            }
            if(currentSessionData.getPurchases().isAnyPurchased()) {
                return UserStatus.FORCE_REGISTRATION_FLOW_B;
            }
            return UserStatus.CREATED_NOT_REGISTERED_FLOW_B;
        }

        return UserStatus.REGISTERED;
    }

    /**
     * An unset preference defaults to false, so users are in flow B unless the key was stored as
     * true.
     */
    public boolean isFlowA() {
        return Boolean.valueOf(mPreferenceService.get("GOAPP_USER_FLOW_A_B", false));
    }

    /**
     * True only when purchase entries exist and none of them is purchased. An empty purchase list
     * gives false.
     */
    public boolean isUserInTrial(){
        PsyData currentSessionData = mSessionDataManager.getCurrentSessionData();
        return !currentSessionData.getPurchases().getPurchases().isEmpty()
                && !currentSessionData.getPurchases().isAnyPurchased();
    }
}
