/*
 * Hosts three swipeable tabs (overview, reading and history), each a child fragment built from
 * data wrappers passed into newInstance. The wrappers sit in this fragment's arguments, and the
 * inner PagerAdapter reads them back when the pager asks for a page. Each child receives only the
 * wrappers it needs. onCreate loads a slide sound, and the page-change listener plays it whenever
 * the user starts dragging between tabs.
 */
package com.gartenex.android.core.ui.fragment.vision;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.ui.component.PagerSlidingTabStrip;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.model.TrainingState;

public class VisionFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance, which writes under them, and PagerAdapter.getItem,
     * which reads them; the two must stay in step.
     */
    private static final String VISION_PROGRAM_STATUS_KEY = "VISION_PROGRAM_STATUS_KEY";
    private static final String VISION_TRAINING_STATE_KEY = "VISION_TRAINING_STATE_KEY";
    private static final String VISION_SESSION_HISTORY_KEY = "VISION_SESSION_HISTORY_KEY";
    private static final String VISION_PERFORMANCE_KEY = "VISION_PERFORMANCE_KEY";
    private static final String TAB_INDEX = "TAB_INDEX";

    /**
     * Sound id returned by mSoundPool.load in onCreate and passed to playSound on each drag.
     */
    private int mSoundSlideId;

    public static VisionFragment newInstance(
            ModelWrapper.Wrapper<PsyUserStatus.PsyProgramStatusEnum> psyProgramStatusWrapper,
            ModelWrapper.Wrapper<TrainingState> trainingStateWrapper,
            ModelWrapper.Wrapper<PsySessionsHistory> psySessionsHistoryWrapper,
            ModelWrapper.Wrapper<PsyVTestChartData> vTestsPerformanceDataWrapper,
            int tabIndex) {

        Bundle b = new Bundle();

        // A value of -1 means no tab was chosen. The key is then left out, getInt in onCreateView
        // falls back to 0, and the first tab opens.
        if (tabIndex != -1) {
            b.putInt(TAB_INDEX, tabIndex);
        }

        b.putParcelable(VISION_PROGRAM_STATUS_KEY, psyProgramStatusWrapper);
        b.putParcelable(VISION_TRAINING_STATE_KEY, trainingStateWrapper);
        b.putParcelable(VISION_SESSION_HISTORY_KEY, psySessionsHistoryWrapper);
        b.putParcelable(VISION_PERFORMANCE_KEY, vTestsPerformanceDataWrapper);

        VisionFragment fragment = new VisionFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs once per fragment instance, while onCreateView can run again when the view
        // is recreated, so the sound is loaded only once here.
        mSoundSlideId = mSoundPool.load(getActivity(), R.raw.slide, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters on the layout's root are not resolved against
        // the container.
        View root = inflater.inflate(R.layout.vision_fragment, null);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // getChildFragmentManager makes the tab fragments children of this fragment, so they
        // follow its lifecycle.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        // Set after the adapter is attached so that the index refers to an existing page.
        pager.setCurrentItem(getArguments().getInt(TAB_INDEX));

        // 4 dp converted to pixels and truncated by the cast: a density of 2.0 gives 8 px, and 1.5
        // gives 6 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);

        // Only SCROLL_STATE_DRAGGING plays the sound, so a swipe sounds once as it starts, not
        // again while it settles or goes idle. Selecting a page in code never drags, so it stays
        // silent.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int state, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    playSound(mSoundSlideId);
                }
            }

            @Override
            public void onPageSelected(int pos) {
            }
        });

        return root;
    }

    /**
     * Declared as an inner class, not static, so it can read the enclosing fragment's resources
     * and arguments. It must therefore be constructed while the fragment is attached.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Resolved when the adapter is constructed. Its length sets getCount, so the order here
         * must match the cases in getItem.
         */
        private final String[] TITLES =
                {
                        getResources().getString(R.string.my_vision_overview_tab_title),
                        getResources().getString(R.string.my_vision_reading_tab_title),
                        getResources().getString(R.string.my_vision_history_tab_title),
                };

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getArguments here resolves to the enclosing VisionFragment, so each child receives
            // the wrappers newInstance stored under its keys.
            switch (position) {
                case 0:
                    return VisionOverviewFragment
                            .newInstance((ModelWrapper.Wrapper<PsyVTestChartData>)
                                    getArguments().get(VISION_PERFORMANCE_KEY));
                case 1:
                    return VisionReadingFragment
                            .newInstance(
                                    (ModelWrapper.Wrapper<PsyUserStatus.PsyProgramStatusEnum>)
                                            getArguments().get(VISION_PROGRAM_STATUS_KEY),
                                    (ModelWrapper.Wrapper<TrainingState>)
                                            getArguments().get(VISION_TRAINING_STATE_KEY));
                case 2:
                    return VisionHistoryFragment
                            .newInstance(
                                    (ModelWrapper.Wrapper<PsySessionsHistory>)
                                            getArguments().get(VISION_SESSION_HISTORY_KEY)
                            );
                // getCount returns 3, so the pager does not request higher positions. Reaching
                // this line means TITLES and the cases no longer match.
                default:
                    throw new IllegalStateException("Incorrect flow");
            }
        }
    }

    /**
     * Three levels of data availability, each carrying an explicit int from 0 to 2 that getValue
     * returns; the values currently equal the ordinals.
     */
    public enum VisionDataStateEnum {
        NO_DATA_AVAIL(0),
        MINIMAL_DATA_AVAIL(1),
        DATA_AVAIL(2);

        private int value;

        private VisionDataStateEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
