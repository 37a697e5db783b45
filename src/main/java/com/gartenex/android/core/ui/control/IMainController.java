/*
 * Actions on the main screen: starting a session, upgrading, vision, contact, refresh and changing
 * pace.
 */
package com.gartenex.android.core.ui.control;

public interface IMainController {

    void onStartPsySessionClicked();

    void onUpgradeSubscriptionClicked(boolean incrementValue);

    void onMyVisionClicked(int visionIndex);

    void onContactUsClicked(String subject);

    void onRefreshHomePageClicked();

    void onChangePaceClicked();
}
