/*
 * Actions available from the vision evaluation summary screen.
 */
package com.gartenex.android.core.ui.control;

public interface IVisionEvaluationSummaryController {

    void onRestartClick();

    void onGetStartedClicked();

    void onDismissClicked();

}
