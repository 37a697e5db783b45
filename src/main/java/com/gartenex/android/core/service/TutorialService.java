/*
 * Supplies the Tutorial model through a single getter.
 */
package com.gartenex.android.core.service;

import com.gartenex.android.core.service.model.Tutorial;

public interface TutorialService {

    Tutorial getTutorial();

}
