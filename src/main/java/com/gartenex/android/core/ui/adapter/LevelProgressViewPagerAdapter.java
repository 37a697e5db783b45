/*
 * Builds one LevelProgressFragment per training level, passing it that level and a listener that
 * forwards its next-level request to the listener given to the adapter. The level list is kept by
 * reference: getCount, getData and each fragment's callback all read it, so changes to that list
 * change what the pager sees. saveState returns an empty bundle, so no fragment states are handed
 * back for restoring.
 */
package com.gartenex.android.core.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.fragment.LevelProgressFragment;

import java.util.List;

public class LevelProgressViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Implemented by the host to move to the next level. It may be null, and then requests are
     * ignored.
     */
    public interface NavigationListener {
        void onNextLevel();
    }

    private final List<TrainingLevel> mLevels;
    private final NavigationListener mNavigationListener;

    public LevelProgressViewPagerAdapter(FragmentManager fm, List<TrainingLevel> levels, NavigationListener navigationListener) {
        super(fm);
        mLevels = levels;
        mNavigationListener = navigationListener;
    }

    @Override
    public Fragment getItem(final int position) {
        return LevelProgressFragment.newInstance(getData(position),
                new LevelProgressFragment.NavigationListener() {
                    @Override
                    public void onNextLevel() {
                        // Read into a local and null-checked, so with no listener a fragment's
                        // request does nothing.
                        final NavigationListener listener = mNavigationListener;
                        if (listener != null) {
                            // The fragment captures position when it is built. If the list has
                            // since shrunk to that size or below, the request is dropped. For
                            // example, position 3 with a list of 3 levels is dropped.
                            if (position < mLevels.size()) {
                                listener.onNextLevel();
                            }
                        }
                    }
                });
    }

    public TrainingLevel getData(int position) {
        // Only this method guards against a null list. getCount would throw on one.
        if (mLevels != null) {
            return mLevels.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mLevels.size();
    }

    @Override
    public Parcelable saveState() {
        // Replaces the saved fragment states with an empty bundle.
        return new Bundle();
    }

}
