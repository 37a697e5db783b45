/*
 * Shows two tabbed pages, FAQ and tutorials, in a view pager whose pages are child fragments.
 * onCreate loads the slide sound into the inherited sound pool. onCreateView builds the pager,
 * ties the tab strip to it and listens for page changes: a drag plays the sound, and a selection
 * tracks the page view of the tab now shown. getPageViewEvent picks that event from the pager's
 * current item.
 */
package com.gartenex.android.core.ui.fragment.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.PagerSlidingTabStrip;
import com.gartenex.android.core.ui.fragment.BaseFragment;

/**
 * Help screen with two tabs: FAQ and tutorials.
 */
public class HelpFragment extends BaseFragment {

    /**
     * These are the pager positions of the pages; they must match the order of the titles in the
     * adapter and the cases in getItem.
     */
    private static final int PAGE_FAQ = 0;
    private static final int PAGE_TUTORIALS = 1;

    private ViewPager mPager;

    /**
     * The id returned by the sound pool for the slide sound, kept so the drag listener can play
     * it.
     */
    private int mSoundSlideId;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSoundSlideId = mSoundPool.load(getActivity(), R.raw.slide, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.help_fragment, container, false);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.help_tabs);
        mPager = (ViewPager) root.findViewById(R.id.help_pager);
        // The child fragment manager makes the pages belong to this fragment.
        mPager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        tabs.setViewPager(mPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a user drag plays the sound; a page change made by code goes
                // through settling without dragging, so it stays silent.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    playSound(mSoundSlideId);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The position argument is not used; the event comes from getPageViewEvent, which
                // reads the pager's current item.
                mTracker.trackEvent(getPageViewEvent());
            }
        });

        return root;
    }

    /**
     * The page view of the tab that is shown.
     */
    @Override
    public ITracker.Event getPageViewEvent() {
        // Before onCreateView sets the pager it is null, so the FAQ event is the default, as it is
        // for any position other than PAGE_TUTORIALS.
        if (mPager != null && mPager.getCurrentItem() == PAGE_TUTORIALS) {
            return ITracker.Event.HELP_TUTORIALS_PAGE_VIEW;
        }
        return ITracker.Event.HELP_FAQ_PAGE_VIEW;
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * The initializer calls the fragment's getResources when the adapter is constructed, so
         * the adapter is only made while the fragment is attached, as in onCreateView.
         */
        private final String[] mTitles = {
                getResources().getString(R.string.help_faq_tab_title),
                getResources().getString(R.string.help_tutorials_tab_title),
        };

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so a title added without a matching case in getItem
            // would reach the exception below.
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is stored for the position
            // yet, so each page is created once and then reused.
            switch (position) {
                case PAGE_FAQ:
                    return FAQFragment.newInstance();
                case PAGE_TUTORIALS:
                    return TutorialFragment.newInstance();
                default:
                    throw new IllegalStateException("Incorrect flow");
            }
        }
    }
}
