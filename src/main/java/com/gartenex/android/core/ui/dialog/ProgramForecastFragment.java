/*
 * Shows a forecast screen for a training score passed in the fragment arguments. onCreate unwraps
 * the score and derives progress parameters; onCreateView picks a benefits text from the band the
 * score's base falls in, fills a progress bar and a legend pager, and starts the bar animation
 * shortly afterwards. onViewCreated wires an image that cross-fades between a description panel
 * and a legend panel, moving the pager to the legend page for the shown progress. When the flag
 * argument is set, it also turns the title's right-hand icon into a trigger for a restart
 * confirmation dialog, with a one-second guard against repeated taps.
 */
package com.gartenex.android.core.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.adapter.LegendPagerAdapter;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.component.PagerSlidingTabStrip;
import com.gartenex.android.core.ui.component.TrainingProgressOverviewBar;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.model.TrainingProgressBarParams;
import com.gartenex.android.core.ui.util.LegendUtils;
import com.gartenex.android.core.ui.util.VisualUtils;

public class ProgramForecastFragment extends AbstractMainFragment {

	private static final int ANIMATION_DURATION = 500;
	
	private static final String ARG_TRAINING_SCORE = "arg_training_score";
    private static final String ARG_SHOW_LOGOUT_BUTTON = "arg_show_logout_button";

	private PsyScore mTrainingScore;
	private TrainingProgressBarParams mOverallProgressParams;
	private TrainingProgressOverviewBar mProgressOverviewBar;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private ImageView mViewSwitcher;
	private LegendPagerAdapter mAdapter;
	/**
	 * Progress value drawn on the bar and later used to pick the legend page; set in onCreateView
	 * from the current progress, or the previous one when the current is zero or less.
	 */
	private int mProgress;
    private CustomTextView mForecastTitle;
    /**
     * Read from the arguments in onCreate; decides in onViewCreated whether the title gets its
     * tappable icon.
     */
    boolean mIsShowLogoutButton;
	
	private View mLegendContainer;
	private View mDescriptionContainer;

	/**
	 * Both values go into the arguments Bundle, and onCreate reads them back from there rather
	 * than from fields.
	 */
	public static ProgramForecastFragment newInstance(final ModelWrapper.Wrapper<PsyScore> trainingScoreWrapper, final boolean isShowLogoutButton) {
		final Bundle args = new Bundle();

        args.putParcelable(ARG_TRAINING_SCORE, trainingScoreWrapper);
        args.putBoolean(ARG_SHOW_LOGOUT_BUTTON, isShowLogoutButton);

		final ProgramForecastFragment myVisionFragment = new ProgramForecastFragment();
		myVisionFragment.setArguments(args);
		return myVisionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final ModelWrapper.Wrapper<PsyScore> trainingScoreWrapper = getArguments().getParcelable(ARG_TRAINING_SCORE);

		// Every later step dereferences the unwrapped score, so a missing argument stops creation
		// here with a message naming the key.
		if (trainingScoreWrapper == null) {
			throw new IllegalArgumentException("no argument with the name " + ARG_TRAINING_SCORE + " found");
		}
        mTrainingScore = ModelWrapper.getInstance().unwrap(trainingScoreWrapper);
		// Computed once per creation and reused by onCreateView to choose the bar's progress.
		mOverallProgressParams = VisualUtils.initMyVisionGraph(mTrainingScore);

        mIsShowLogoutButton = getArguments().getBoolean(ARG_SHOW_LOGOUT_BUTTON);

        super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.e_test_forecast_fragment, null);
		mDescriptionContainer = view.findViewById(R.id.description_container);
		mLegendContainer = view.findViewById(R.id.legend_container);
		
		CustomTextView benefitsDescriptionTextView = (CustomTextView) view.findViewById(R.id.benefits_description);
		// -1 means the base matched no band. Bands are tested in the order prevention, fit,
		// no-fit, and the first match wins; a base outside all three falls back to the prevention
		// text below.
		int benefitsDescriptionId = -1;
		if(mTrainingScore.getBase() <= VisualUtils.PREVENTION_MAX && mTrainingScore.getBase() >= VisualUtils.PREVENTION_MIN) {
			benefitsDescriptionId = R.string.e_test_result_prevention;
		 } else if(mTrainingScore.getBase() <= VisualUtils.FIT_MAX && mTrainingScore.getBase() >= VisualUtils.FIT_MIN) {
			 benefitsDescriptionId = R.string.e_test_result_fit;
		 } else if(mTrainingScore.getBase() <= VisualUtils.NO_FIT_MAX && mTrainingScore.getBase() >= VisualUtils.NO_FIT_MIN) {
			benefitsDescriptionId = R.string.e_test_result_no_fit;
		 }
		
		benefitsDescriptionTextView.setText(benefitsDescriptionId == -1 ? R.string.e_test_result_prevention : benefitsDescriptionId);
		
		view.findViewById(R.id.get_started_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVisionEvaluationSummaryController().onGetStartedClicked();
                mTracker.trackEvent(ITracker.Event.FORECAST_GET_STARTED_TAPPED);
			}
		});

		// Example: current progress 0 and previous 40 gives a bar at 40; current 65 gives 65
		// whatever the previous value is.
		mProgress = (mOverallProgressParams.getCurrentProgress() > 0 ? mOverallProgressParams
				.getCurrentProgress() : mOverallProgressParams
				.getPreviousProgress());
		
		mProgressOverviewBar = (TrainingProgressOverviewBar)view.findViewById(R.id.my_vision_progress_bar);
		mProgressOverviewBar.setProgress(mProgress);
		mProgressOverviewBar.setShowProgressPercentageText(false);
		mTabs = (PagerSlidingTabStrip)view.findViewById(R.id.vision_overview_tabs);
		mPager = (ViewPager)view.findViewById(R.id.vision_overview_pager);
		mAdapter = new LegendPagerAdapter(getLegendDescriptions());
		mPager.setAdapter(mAdapter);
		mTabs.setViewPager(mPager);
		VisualUtils.enhanceViewPager(mPager);
		// The 100 ms delay on the main looper means the bar animation starts only after this
		// method has returned the view.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mProgressOverviewBar.startProgressAnimation();
			}
		}, 100);
		
		return view;
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        mViewSwitcher = (ImageView)view.findViewById(R.id.image_switcher);
		mViewSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three choices test the same visibility, so they stay consistent. If the
				// description is visible, the legend fades in, the description fades out and the
				// icon becomes the "down" image; otherwise the reverse happens.
				final View showObj = (mDescriptionContainer.getVisibility() == View.VISIBLE ? mLegendContainer
						: mDescriptionContainer);
				final View hideObj = (mDescriptionContainer.getVisibility() == View.VISIBLE ? mDescriptionContainer
						: mLegendContainer);
				final int resIdImage = (mDescriptionContainer.getVisibility() == View.VISIBLE ? R.drawable.ic_forecast_info_down
						: R.drawable.ic_forecast_info_up);
				Animation as;
				Animation a;
				as = new AlphaAnimation(0f, 1f);
				as.setDuration(ANIMATION_DURATION);
				// showObj becomes visible when its fade-in starts, and hideObj is made invisible
				// only when that fade ends, so both panels overlap during the 500 ms cross-fade.
				as.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						showObj.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (showObj == mLegendContainer) {
                            mTracker.trackEvent(ITracker.Event.FORECAST_MORE_INFO_PAGE_VIEW);

							// Each time the legend appears, the pager scrolls to the page that
							// LegendUtils maps the shown progress to, and a view event is tracked.
							mPager.setCurrentItem(LegendUtils.getCurrentUserLegendPos(mProgress), true);
						}
						hideObj.setVisibility(View.INVISIBLE);
						// The icon changes only after the fade has finished, so it reflects the
						// panel that is now showing.
						mViewSwitcher.setImageDrawable(getResources().getDrawable(resIdImage));
					}
				}
						);
				a = new AlphaAnimation(1f, 0f);
				a.setDuration(ANIMATION_DURATION);
				hideObj.startAnimation(a);
				showObj.startAnimation(as);
			  }
			});

        mForecastTitle = (CustomTextView)view.findViewById(R.id.forecast_title);

        if (mIsShowLogoutButton) {
            mForecastTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonApplication.getAppContext().getResources().getDrawable(R.drawable.ic_forecast_logout), null);
            mForecastTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Padding is given in raw pixels, not dp.
            mForecastTitle.setPadding(15, 0, 15, 0);
            mForecastTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Check double click.
                    final long clickEventTime = SystemClock.elapsedRealtime();
                    // mButtonLastClickTime is not declared in this class. Any touch event within
                    // 1000 ms of the last time the dialog was opened is consumed, whatever its
                    // action.
                    if ((clickEventTime - mButtonLastClickTime) < 1000) {
                        return true; // prevents double click
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Index 2 of the compound drawables is the right-hand icon set above. Only
                        // an ACTION_DOWN whose raw X reaches into the last icon-width of the title
                        // opens the dialog.
                        if (event.getRawX() >= mForecastTitle.getRight() - mForecastTitle.getCompoundDrawables()[2].getBounds().width()) {
                            ForecastRestartDialog forecastRestartDialog = new ForecastRestartDialog(getActivity());
                            forecastRestartDialog.setListener(new ForecastRestartDialog.Listener() {
                                @Override
                                public void onRestart() {
                                    getVisionEvaluationSummaryController().onRestartClick();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });

                            // The timestamp is recorded only when the dialog opens, so other taps
                            // on the title do not start the one-second guard.
                            mButtonLastClickTime = clickEventTime;
                            forecastRestartDialog.show();

                            return true;
                        }
                    }
                    // Returning false lets touches outside the icon go on to the view's normal
                    // handling.
                    return false;
                }
            });
        }
    }

    /**
     * The array order is the page order of the legend pager: red, orange, green, green1, green2.
     */
    private String[] getLegendDescriptions() {
		return new String[]{getResources().getString(R.string.my_vision_legend_red_text),
				getResources().getString(R.string.my_vision_legend_orange_text),
				getResources().getString(R.string.my_vision_legend_green_text),
				getResources().getString(R.string.my_vision_legend_green1_text),
				getResources().getString(R.string.my_vision_legend_green2_text)};
	}
	
	@Override
	public void onResume() {
		super.onResume();

		mTracker.trackEvent(ITracker.Event.FORECAST_PAGE_VIEW);
	}

    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }
}
