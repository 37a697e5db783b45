/*
 * Builds the home screen from a TrainingState passed in the arguments. onCreate reads the user
 * status and this user's stored previous level, then turns each segment into a TrainingLevel with
 * a progress value and one active level. onCreateView numbers and titles those levels and shows
 * the session count and the brain-speed gain. onViewCreated hands the levels to a level pager,
 * chooses which page to show, and saves the active level as the new previous level. The order
 * matters: initLevels fills mLevels in onCreate before the later callbacks read it.
 */
package com.gartenex.android.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegment;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.adapter.LevelProgressViewPagerAdapter;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.component.CustomViewPager;
import com.gartenex.android.core.ui.component.LevelProgressPageIndicator;
import com.gartenex.android.core.ui.model.TrainingState;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private final static String ARG_TRAINING_STATE = "arg_training_state";

    /**
     * Index into mLevels of the active level, set by initLevels.
     */
    private Integer mActiveLevel;

    @Inject
    private SessionDataManager mSessionDataManager;

    private PsyUserStatus mUserStatus;

    @Inject
    private PreferenceService mPreferenceService;

    /**
     * One entry per segment, in segment order, appended only by initLevels.
     */
    private final List<TrainingLevel> mLevels = new ArrayList<TrainingLevel>();

    /**
     * The brain-speed gain as a whole percentage. It stays 0 when the reported improvement is -1
     * or no BrainSpeed entry exists.
     */
    private int mBrainSpeedImprovement;

    /**
     * The level index saved on an earlier visit, or -1 when none is stored or there is no
     * preference service.
     */
    private int mPreviousUserLevel = -1;

    private String mLevelPreviousPrefKey;

    private TrainingState mTrainingState;

    public static HomeFragment newInstance(ModelWrapper.Wrapper<TrainingState> trainingState) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRAINING_STATE, trainingState);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrainingState = (TrainingState) getWrappedArgument(ARG_TRAINING_STATE);
        mUserStatus = mTrainingState.getUserStatus();

        if (mPreferenceService != null) {
            // The key includes the current user id, so each user has a separate stored previous
            // level.
            mLevelPreviousPrefKey = mPreferenceService.getKeyForUser(
                    "GOAPP_USER_PREVIOUS_PROGRAM_LEVEL_KEY",
                    mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile()
                            .getUserId());
            mPreviousUserLevel = mPreferenceService.getInt(mLevelPreviousPrefKey, -1);
        }

        // initLevels needs mTrainingState and mUserStatus from above, because isUserBlocked reads
        // the status.
        initLevels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] levelTitles = getResources().getStringArray(R.array.segment_items_titles);
        final String[] levelDescriptions = getResources().getStringArray(
                R.array.segment_items_descriptions);
        // Levels are numbered from 1 and take their title and description by position, so both
        // string arrays need at least as many entries as mLevels. onViewCreated later relies on
        // each level number minus 1 being that level's index.
        int count = 0;
        for (TrainingLevel level : mLevels) {
            level.setLevelNumber(++count);
            level.setTitle(levelTitles[count - 1].toUpperCase());
            level.setDescription(levelDescriptions[count - 1]);
        }

        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        final ViewSwitcher bottomSwitcher = (ViewSwitcher) rootView.findViewById(R.id.bottom_pane_switcher);

        final CustomTextView sessionsDoneTextView = (CustomTextView) rootView
                .findViewById(R.id.hp_session);

        CustomTextView brainSpeedTextView = (CustomTextView) rootView.findViewById(R.id.hp_brainspeed);

        float improvement = 0;
        List<PsyPerformance> performances = mTrainingState.getPerformanceList();
        if (performances != null) {
            // If several BrainSpeed entries exist, the last one wins.
            for (PsyPerformance performance : performances) {
                if (performance.getType() == PsyVTestChartData.PsyPerformanceEnum.BrainSpeed) {
                    improvement = performance.getImprovement();
                }
            }
        }

        // For example, an improvement of 0.237 gives 23.7, which the int cast truncates to 23,
        // shown as "+23%".
        if (improvement != -1) {
            mBrainSpeedImprovement = (int) (improvement * 100);
        }

        int sessionsTotal = mTrainingState.getSessionsHistory().getTotal();

        // A total of -1 is shown as 0.
        sessionsDoneTextView
                .setText(String.valueOf(sessionsTotal == -1 ? 0 : sessionsTotal));
        brainSpeedTextView.setText("+" + mBrainSpeedImprovement + "%");

        rootView.findViewById(R.id.hp_brainspeed_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getController().onMyVisionClicked(0);
                        mTracker.trackEvent(ITracker.Event.HP_SPEED_TAB_TAPPED);
                    }
                });
        rootView.findViewById(R.id.hp_session_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getController().onMyVisionClicked(2);
                        mTracker.trackEvent(ITracker.Event.HP_SESSIONS_TAB_TAPPED);
                    }
                });

        rootView.findViewById(R.id.upgrade_button).setOnClickListener(
                new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpgradeClicked();
                    }
                });

        if (mUserStatus.getState() == PsyUserStatus.PsyProgramStateEnum.BLOCKED) {
            // Display Upgrade button for blocked user
            bottomSwitcher.setDisplayedChild(1);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CustomViewPager levelPager = (CustomViewPager) view.findViewById(R.id.level_pager);

        LevelProgressViewPagerAdapter.NavigationListener listener = new LevelProgressViewPagerAdapter.NavigationListener() {

            @Override
            public void onNextLevel() {
                // On the last page the request is ignored, so the pager never moves past the final
                // level.
                int next = levelPager.getCurrentItem() + 1;
                if (next < levelPager.getAdapter().getCount()) {
                    levelPager.setCurrentItem(next);
                }
            }
        };

        final LevelProgressViewPagerAdapter levelProgressPagerAdapter = new LevelProgressViewPagerAdapter(
                getFragmentManager(), mLevels, listener);

        levelPager.setAdapter(levelProgressPagerAdapter);
        // With swiping off, pages change only through this listener and through the page
        // indicator.
        levelPager.setSwipingEnabled(false);
        levelPager.setOffscreenPageLimit(1);

        final LevelProgressPageIndicator levelTabWidget = (LevelProgressPageIndicator) view
                .findViewById(R.id.level_page_indicator);
        levelTabWidget.setViewPager(levelPager);
        levelTabWidget.setSmoothScrollingEnabled(false);

        levelTabWidget.setOnClickListenerDelegate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.trackEvent(ITracker.Event.HP_SEGMENT_ICON_TAPPED, String.valueOf(levelTabWidget
                        .getSelectedTabIndex() + 1));
            }
        });

        // If the stored previous level is below the active one, the pager first shows that earlier
        // level, marked active and just completed. The active index is then saved, so the next
        // visit opens on the active level directly. For example, with previous 1 and active 3,
        // page 1 shows its completion and 3 is stored.
        if (mActiveLevel != null) {
            if (mPreviousUserLevel != -1 && mPreviousUserLevel < mActiveLevel) {
                levelPager.setCurrentItem(mPreviousUserLevel);
                mLevels.get(mPreviousUserLevel).setCurrentActive(true);
                mLevels.get(mPreviousUserLevel).setJustComplete(true);
            } else {
                levelPager.setCurrentItem(mActiveLevel);
            }
            if (mPreferenceService != null) {
                // Because numbering starts at 1, the level number minus 1 equals mActiveLevel, so
                // this stores the active index.
                mPreferenceService.put(mLevelPreviousPrefKey, mLevels.get(mActiveLevel).getLevelNumber() - 1);
            }
        } else {
            levelPager.setCurrentItem(0);
        }
    }

    private void initLevels() {
        PsySessionsHistory history = mTrainingState.getSessionsHistory();

        // The result is rounded up. For example, 37 of 120 gives 30.83, which becomes 31. A result
        // of 0 becomes -1 below.
        int overallProgress = (int) Math.ceil(((float) history.getCurrentTotalScore()
                / (float) history.getTargetScore()) * 100.0);

        // If there was no performance yet substitute 0 with -1 to display non filled
        // progress ring
        if (overallProgress == 0) {
            overallProgress = -1;
        }

        List<PsySegment> psySegments = mTrainingState.getSegments().getSegments();
        for (PsySegment psySegment : psySegments) {
            TrainingLevel level = new TrainingLevel();
            level.setOverallProgress(overallProgress);
            level.setCurrentScore(history.getCurrentTotalScore());
            level.setOverallScore(history.getTargetScore());
            level.setLocked(psySegment.isLocked());
            level.setBlocked(isUserBlocked());
            if (psySegment.isCompleted()) {
                level.setProgress(100);
            } else {
                // The result is truncated, so 2 of 3 sessions gives 66. A completed segment is set
                // to 100 whatever its session counts.
                int segmentProgress = (int) ((float) psySegment.getSessionsCompleted()
                        / (float) psySegment.getSessionsTotal() * 100);

                // If there was no performance yet substitute 0 with -1 to display non filled
                // progress ring
                if (segmentProgress == 0) {
                    segmentProgress = -1;
                }

                level.setProgress(segmentProgress);

            }
            mLevels.add(level);
        }

        // The active level is the first one below 100; the -1 marker also counts as below. It
        // is the last level when every level is complete.
        mActiveLevel = 0;
        // For example, progress values 100, 100, 40 and -1 stop the loop at index 2.
        for (TrainingLevel level : mLevels) {
            if (level.getProgress() < 100) {
                break;
            }
            mActiveLevel++;
        }
        if (mActiveLevel == mLevels.size()) {
            mActiveLevel = mLevels.size() - 1;
        }

        // The active level is not startable only in the case where every level is complete.
        if (mLevels.get(mActiveLevel).getProgress() != 100) {
            mLevels.get(mActiveLevel).setCanStart(true);
        }

        // A blocked user can start every level. Unfinished levels other than the active one are
        // reset to 0, including any -1 marker. Every level before the active one is already at
        // 100, so this affects only later levels and leaves partial progress showing on the active
        // level alone.
        for (int i = 0; i < mLevels.size(); i++) {
            TrainingLevel level = mLevels.get(i);
            if (level.isBlocked()) {
                level.setCanStart(true);
            }
            if (i != mActiveLevel && level.getProgress() < 100) {
                level.setOverallProgress(0);
                level.setProgress(0);
            }
        }

        // Here only one level is marked active, but onViewCreated may also mark the previous
        // level.
        mLevels.get(mActiveLevel).setCurrentActive(true);
    }

    private void onUpgradeClicked() {
        getController().onUpgradeSubscriptionClicked(false);
        mTracker.trackEvent(ITracker.Event.HP_UPGRADE_TAPPED);
    }

    private boolean isUserBlocked() {
        return mUserStatus.getState() == PsyUserStatus.PsyProgramStateEnum.BLOCKED;
    }

    @Override
    public ITracker.Event getPageViewEvent() {
        return ITracker.Event.HP_PAGE_VIEW;
    }
}
