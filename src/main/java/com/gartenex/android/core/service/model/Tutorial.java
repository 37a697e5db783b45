/*
 * Pairs tutorial pages keyed by integer id with a navigation tree. Pages are handed out as copies,
 * so changing one does not alter the stored page, while the tree is returned as is.
 */
package com.gartenex.android.core.service.model;

import android.util.SparseArray;

import com.gartenex.android.core.util.Tree;

public class Tutorial {
    private final SparseArray<TutorialPage> mTutorialPages;
    private final Tree<TutorialNavigationItem> mNavigation;

    public Tutorial (SparseArray<TutorialPage> tutorialPages,
                     Tree<TutorialNavigationItem> navigation) {
        mTutorialPages = tutorialPages;
        mNavigation = navigation;
    }

    public TutorialPage getPage(int id) {
        // An unknown id makes get return null, which the copy constructor turns into a blank page
        // with id 0. Only a null map yields null.
        return mTutorialPages != null ? new TutorialPage(mTutorialPages.get(id)) : null;
    }

    public Tree<TutorialNavigationItem> getNavigation() {
        return mNavigation;
    }
}
