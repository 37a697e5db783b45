/*
 * Callbacks for the sign-up and sign-in screens: joining, failed joins, password recovery, account
 * creation, legal documents and Facebook join.
 */
package com.gartenex.android.core.ui.control;

public interface IAuthenticationController {

    void onJoinClicked();

    void onAlreadyUserClicked();

    void onJoinFailure();

    void onForgotPasswordClicked();

    void onForgotPasswordDismissClicked();

    void onCreateAccountClicked();

    void onLicenseAgreementClicked();

    void onPrivacyPolicyClicked();

    void onFacebookJoinClicked();

}
