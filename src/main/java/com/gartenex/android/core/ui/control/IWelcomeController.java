/*
 * Callbacks for the welcome screen's two entry choices.
 */
package com.gartenex.android.core.ui.control;

public interface IWelcomeController {

    void onGetStarted();

    void onAlreadyMemberClicked();

}
