/*
 * Holds the parsed tutorials in a list that is filled in place through getTutorials, since there
 * is no setter. toString prints each tutorial under a TUTORIAL heading and returns an empty string
 * when the list is empty.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.ArrayList;
import java.util.List;

public class PsyTutorials {

    List<PsyTutorial> mTutorials = new ArrayList<>();

    public List<PsyTutorial> getTutorials() {
        return mTutorials;
    }

    @Override
    public String toString() {
        String retVal = "";
        for (PsyTutorial psyTutorial : mTutorials) {
            retVal += "\nTUTORIAL:\n";
            retVal += psyTutorial.toString();
        }
        return retVal;
    }
}
