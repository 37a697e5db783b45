/*
 * Moves a questionnaire forward, given the fragment and selection count, or back.
 */
package com.gartenex.android.core.ui.control;

import android.support.v4.app.Fragment;

public interface IQuestionnaireController {

    void onNextClicked(Fragment fragment, int selectedGenes);

    void onBackClicked();

}
