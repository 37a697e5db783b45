/*
 * Shows the user's overall reading-vision progress bar together with a five-page legend pager.
 * onCreate reads the wrapped program status and training state and picks one of three data states.
 * onCreateView configures the bar and header for that state, then posts a task that, after 500 ms
 * on the main thread, starts the bar animation and smooth-scrolls the legend to the page for the
 * user's progress. mLegendAutoScroll is shared between that task and the pager listener, so only
 * user-driven legend changes are tracked.
 */
package com.gartenex.android.core.ui.fragment.vision;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.adapter.LegendPagerAdapter;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.component.PagerSlidingTabStrip;
import com.gartenex.android.core.ui.component.TrainingProgressOverviewBar;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.model.TrainingProgressBarParams;
import com.gartenex.android.core.ui.model.TrainingState;
import com.gartenex.android.core.ui.util.LegendUtils;
import com.gartenex.android.core.ui.util.VisualUtils;

public class VisionReadingFragment extends BaseFragment {
	private static final String ARG_PROGRAM_STATUS = "arg_program_status";
	private static final String ARG_TRAINING_STATE = "arg_training_state";
	private static final int ANIMATION_START_DELAY = 500;

	/**
	 * Per instance, so each fragment keeps the state derived in its own onCreate.
	 */
	private VisionFragment.VisionDataStateEnum mVisionDataState;
	/**
	 * True only in the DATA_AVAIL state, and passed to the progress bar in that state.
	 */
	private boolean mWaitForAnimation;
	/**
	 * Set while the delayed scroll to the user's legend page runs, so its settle is not counted.
	 */
	private boolean mLegendAutoScroll;
	private ViewPager mPager;
	private TrainingProgressBarParams mOverallProgressParams;
	private TrainingProgressOverviewBar mProgressOverviewBar;
	/**
	 * Improvement as a whole percent; it stays 0 when the score reports -1.
	 */
	private int mMyVisionImprovement;

	public static VisionReadingFragment newInstance(ModelWrapper.Wrapper<PsyUserStatus.PsyProgramStatusEnum> statusWrapper, ModelWrapper.Wrapper<TrainingState> trainingStateWrapper) {
		VisionReadingFragment fragment = new VisionReadingFragment();
		Bundle args = createFragmentArguments(statusWrapper, trainingStateWrapper);
		fragment.setArguments(args);
		return fragment;
	}

	public static Bundle createFragmentArguments(ModelWrapper.Wrapper<PsyUserStatus.PsyProgramStatusEnum> statusWrapper, ModelWrapper.Wrapper<TrainingState> trainingStateWrapper) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PROGRAM_STATUS, statusWrapper);
		args.putParcelable(ARG_TRAINING_STATE, trainingStateWrapper);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PsyUserStatus.PsyProgramStatusEnum programStatus = getWrappedArgument(ARG_PROGRAM_STATUS);
		TrainingState trainingState = getWrappedArgument(ARG_TRAINING_STATE);

		mOverallProgressParams = VisualUtils.initMyVisionGraph(trainingState.getScore());
		// -1 marks a missing improvement; any other fraction is truncated to a percent, so 0.425
		// gives 42.
		final float improvement = trainingState.getScore().getmImprovement();
		if (improvement != -1) {
			mMyVisionImprovement = (int) (improvement * 100);
		}

		// INITIAL always means no data. Any other status needs at least three sessions in the
		// history for full data, so two sessions give MINIMAL_DATA_AVAIL.
		switch (programStatus) {
			case INITIAL:
				mVisionDataState = VisionFragment.VisionDataStateEnum.NO_DATA_AVAIL;
				break;

			default:
				if (trainingState.getSessionsHistory().getTotal() >= 3) {
					mVisionDataState = VisionFragment.VisionDataStateEnum.DATA_AVAIL;
					mWaitForAnimation = true;
				} else {
					mVisionDataState = VisionFragment.VisionDataStateEnum.MINIMAL_DATA_AVAIL;
				}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.vision_overview_fragment, container, false);

		View noDataLayout = view.findViewById(R.id.my_vision_no_data_layout);
		View generalLayout = view.findViewById(R.id.my_vision_general_layout);
		PagerSlidingTabStrip legendTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.vision_overview_tabs);
		mPager = (ViewPager) view.findViewById(R.id.vision_overview_pager);

		legendTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Counts a legend swipe or tab tap only while this fragment is visible, and once the
				// pager settles. The delayed smooth scroll to the user's legend page is not counted.
				if (getUserVisibleHint()) {
					if (state == ViewPager.SCROLL_STATE_IDLE && !mLegendAutoScroll) {
						mTracker.trackEvent(ITracker.Event.MY_VISION_READING_LEGEND_TAPPED);
					}
				}
				// Cleared on every settle, whether visible or not, so a programmatic scroll that
				// finished while hidden cannot suppress the next user swipe.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mLegendAutoScroll = false;
				}
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		LegendPagerAdapter adapter = new LegendPagerAdapter(getLegendDescriptions());
		mPager.setAdapter(adapter);
		legendTabStrip.setViewPager(mPager);

		CustomTextView startTrainingButton = (CustomTextView) view.findViewById(R.id.my_vision_no_data_start_training_btn);
		startTrainingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getController().onStartPsySessionClicked();
			}
		});

		VisualUtils.enhanceViewPager(mPager);

		mProgressOverviewBar = (TrainingProgressOverviewBar) view.findViewById(R.id.my_vision_progress_bar);
		mProgressOverviewBar.setMarkerAlpha(0);
		mProgressOverviewBar.setProgressPercentage(mMyVisionImprovement);

		if (mVisionDataState == VisionFragment.VisionDataStateEnum.NO_DATA_AVAIL) {
			noDataLayout.setVisibility(View.VISIBLE);
			generalLayout.setVisibility(View.INVISIBLE);
		} else if (mVisionDataState == VisionFragment.VisionDataStateEnum.MINIMAL_DATA_AVAIL) {
			CustomTextView title = (CustomTextView) view.findViewById(R.id.my_vision_header);
			title.setText(R.string.my_vision_header_minimal_data_avail_text);

			// With minimal data, the bar shows the current progress, or the previous progress when
			// current is 0 or below, and hides its percentage text.
			mProgressOverviewBar.setProgress(
					mOverallProgressParams.getCurrentProgress() > 0
							? mOverallProgressParams.getCurrentProgress()
							: mOverallProgressParams.getPreviousProgress());
			mProgressOverviewBar.setShowProgressPercentageText(false);

			View vision_progress_bar_minimal_data_text = view.findViewById(R.id.my_vision_progress_bar_minimal_data_text);
			vision_progress_bar_minimal_data_text.setVisibility(View.VISIBLE);
		} else if (mVisionDataState == VisionFragment.VisionDataStateEnum.DATA_AVAIL) {
			// With full data and a positive current progress, the bar gets both previous and
			// current values; otherwise it shows only the previous value as progress.
			if (mOverallProgressParams.getCurrentProgress() > 0) {
				mProgressOverviewBar.setPreviousProgress(mOverallProgressParams.getPreviousProgress());
				mProgressOverviewBar.setProgress(mOverallProgressParams.getCurrentProgress());
			} else {
				mProgressOverviewBar.setProgress(mOverallProgressParams.getPreviousProgress());
			}
			mProgressOverviewBar.setShowProgressPercentageText(true);
			mProgressOverviewBar.setWaitForAnimation(mWaitForAnimation);
		}

		// Same fallback as the minimal-data bar, current progress when positive and previous
		// otherwise; LegendUtils maps this value to a legend page index.
		final int legendPos = mOverallProgressParams.getCurrentProgress() > 0
				? mOverallProgressParams.getCurrentProgress()
				: mOverallProgressParams.getPreviousProgress();
		// Posted in every data state, including NO_DATA_AVAIL, where the general layout is hidden.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressOverviewBar.startProgressAnimation();
				int legendPage = LegendUtils.getCurrentUserLegendPos(legendPos);
				// Moving to the page already shown reports no scroll state, so the flag stays clear.
				mLegendAutoScroll = legendPage != mPager.getCurrentItem();
				mPager.setCurrentItem(legendPage, true);
			}
		}, ANIMATION_START_DELAY);

		return view;
	}

	/**
	 * Legend texts in page order: red, orange, green, green1, green2. The page index from
	 * LegendUtils selects among these five.
	 */
	private String[] getLegendDescriptions() {
		String[] result = new String[5];

		result[0] = getResources().getString(R.string.my_vision_legend_red_text);
		result[1] = getResources().getString(R.string.my_vision_legend_orange_text);
		result[2] = getResources().getString(R.string.my_vision_legend_green_text);
		result[3] = getResources().getString(R.string.my_vision_legend_green1_text);
		result[4] = getResources().getString(R.string.my_vision_legend_green2_text);

		return result;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
