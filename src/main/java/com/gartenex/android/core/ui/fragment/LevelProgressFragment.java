/*
 * Displays one training level: a progress wheel with score and progress, a highlighted title, and
 * a description that stays hidden until the title is tapped. The level arrives serialized in the
 * arguments or saved state, and its flags set the wheel's locked, blocked, complete and start
 * states. Each time the fragment resumes or becomes visible, populate fills the wheel once. For
 * the current active level it animates from the score last stored in preferences for this user,
 * and a finished level hands over to the next one through NavigationListener. Tapping the title or
 * description cross-fades between the wheel and the description; tapping the wheel starts a
 * session or opens the subscription upgrade.
 */
package com.gartenex.android.core.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.model.TrainingLevel;
import com.gartenex.android.core.ui.component.LevelProgressWheel;
import com.google.inject.Inject;

public class LevelProgressFragment extends BaseFragment implements View.OnClickListener {

    public interface NavigationListener {
        public void onNextLevel();
    }

    /**
     * Toggles between the wheel and the description. mIsAnimating ignores taps until the wheel's
     * fade ends, so a second tap cannot start opposite animations midway.
     */
    private class FadingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mIsAnimating) return;

            // Any animation still attached to the wheel is cancelled before the new fade is
            // started on it.
            Animation wheelAnim = mProgressWheel.getAnimation();
            if (wheelAnim != null) {
                wheelAnim.cancel();
            }

            mIsAnimating = true;

            // Opening the description also hides the title indicator and logs the level number;
            // closing restores the indicator in animateDescription's end callback.
            if (mLevelDescriptionContainer.getVisibility() == View.GONE) {
                animateDescription(true);
                animateWheel(1.0f, 0.0f);
                mLevelTitleIndicatorView.setVisibility(View.INVISIBLE);
                mTracker.trackEvent(ITracker.Event.HP_SEGMENT_TITLE_TAPPED, "" + mLevel.getLevelNumber());
            } else {
                animateDescription(false);
                animateWheel(0.0f, 1.0f);
            }
        }
    }

    private static final String SAVED_STATE_DATA = "data";

    /**
     * Wheel animation length used when the score actually changed; other cases use the platform's
     * medium animation time.
     */
    private static final long SOUND_SCORE_ANIMATION_DURATION = 2900L;

    @Inject
    private PreferenceService mPreferenceService;

    @Inject
    private SessionDataManager mSessionDataManager;

    private boolean mPopulated;
    private TrainingLevel mLevel;
    private View mLevelTitleIndicatorView;
    private View mLevelDescriptionContainer;
    private TextView mLevelTitle;
    private TextView mLevelDescription;
    /**
     * Preference key scoped to the signed-in user, so each user's last seen score is kept
     * separately.
     */
    private String mScorePreviousPrefKey;
    /**
     * Last score seen for this user; -1 means none was stored, and it turns off the score
     * animation in populate.
     */
    private int mPreviousUserScore = -1;

    /**
     * Cleared only when the wheel's alpha animation ends, not when the description animation ends.
     */
    private boolean mIsAnimating = false;

    private LevelProgressWheel mProgressWheel;

    private NavigationListener mNavigationListener;

    private final Handler mUiHandler = new Handler();

    /**
     * The listener is set on the instance rather than in the arguments, so a fragment the system
     * recreates has no listener until setNavigationListener is called again.
     */
    public static LevelProgressFragment newInstance(TrainingLevel level, NavigationListener listener) {
        Bundle args = new Bundle();
        args.putSerializable(SAVED_STATE_DATA, level);

        LevelProgressFragment fragment = new LevelProgressFragment();
        fragment.setNavigationListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence over saved state; both carry the level under the same key, so
        // either source works.
        if (getArguments() != null) {
            savedInstanceState = getArguments();
        }

        mLevel = (TrainingLevel) (savedInstanceState != null ? savedInstanceState.getSerializable(SAVED_STATE_DATA) : null);

        // Without the preference service there is no key, and the previous score stays -1.
        if (mPreferenceService != null) {
            mScorePreviousPrefKey = mPreferenceService.getKeyForUser("GOAPP_USER_PREVIOUS_PROGRAM_SCORE_KEY",
                    mSessionDataManager.getCurrentSessionData().getUserData().getUserProfile().getUserId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.training_level_progress_fragment, container, false);
        mLevelTitleIndicatorView = view.findViewById(R.id.level_title_indicator);

        mProgressWheel = (LevelProgressWheel) view.findViewById(R.id.progress_wheel);
        if (mLevel != null) {
            mProgressWheel.setOverallScore(mLevel.getOverallScore());
            mProgressWheel.setTexts(getResources().getStringArray(R.array.levels_progress_texts));
            mProgressWheel.setLocked(mLevel.isLocked());
            mProgressWheel.setBlocked(mLevel.isBlocked());
            mProgressWheel.setCanStart(mLevel.isCanStart());
            // A level that has only just reached 100 is not drawn as complete yet; populate marks
            // it complete when its progress animation finishes.
            mProgressWheel.setComplete((mLevel.getProgress() == 100) && !mLevel.isJustComplete());
            mProgressWheel.setNotStarted(((mLevel.getProgress() == 0)));
            // The active level's score and progress are left for populate to animate; other levels
            // show their values straight away.
            if (!mLevel.isCurrentActive()) {
                mProgressWheel.setCurrentScore(mLevel.getCurrentScore());
                mProgressWheel.setProgress(mLevel.getOverallProgress());
            }

            if (mLevel.isBlocked()) {
                final int textIndex = 3; //TODO HACK -> relationship with resource
                mProgressWheel.setText(getResources().getStringArray(R.array.levels_progress_texts)[textIndex] + mLevel.getLevelNumber());
                mProgressWheel.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_lock_big));
            } else if (mLevel.isLocked()) {
                mProgressWheel.setText(getResources().getString(R.string.level_locked_text));
                mProgressWheel.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_lock_big));
            }


                // Every non-null level, including locked and blocked ones, gets the fragment's
                // click handler on the wheel; onClick decides what a tap does.
                mProgressWheel.setOnClickListener(this);

        }

        FadingClickListener fadingClickListener = new FadingClickListener();

        mLevelTitle = (TextView) view.findViewById(R.id.level_title);
        String htmlLevelTitle = mLevel.getTitle();
        Spannable sp = new SpannableString(htmlLevelTitle);
        // The white background span covers the whole title text.
        sp.setSpan(new BackgroundColorSpan(Color.WHITE), 0, htmlLevelTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A separate listener instance from the description's, but both toggle the same fragment
        // state since the listener keeps none of its own.
        view.findViewById(R.id.level_title_container).setOnClickListener(new FadingClickListener());
        mLevelTitle.setText(sp);

        mLevelDescription = (TextView) view.findViewById(R.id.level_description);
        mLevelDescription.setText(mLevel.getDescription());

        mLevelDescriptionContainer = view.findViewById(R.id.level_description_layout);
        // The description starts hidden, which FadingClickListener reads as "show it on the next
        // tap".
        mLevelDescriptionContainer.setVisibility(View.GONE);
        mLevelDescriptionContainer.setOnClickListener(fadingClickListener);

        if (mPreferenceService != null) {
            // Read on each view creation, so a score stored by an earlier populate becomes the
            // starting point of the next animation.
            mPreviousUserScore = mPreferenceService.getInt(mScorePreviousPrefKey, -1);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing mPopulated lets onResume fill the wheel again; any running wheel animation is
        // stopped.
        mPopulated = false;
        mProgressWheel.cancelAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        populateWithDelay();
    }

    /**
     * Showing makes the container visible before it animates; hiding keeps it visible until the
     * animation ends, then sets it GONE and brings the title indicator back.
     */
    private void animateDescription(final boolean show) {
        if (show) {
            mLevelDescriptionContainer.setVisibility(View.VISIBLE);
        }
        int animId = (show ? R.anim.move_out_y_delta : R.anim.move_in_y_delta);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Intentionally left empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Intentionally left empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    mLevelDescriptionContainer.setVisibility(View.GONE);
                    mLevelTitleIndicatorView.setVisibility(View.VISIBLE);
                }
            }

        });
        mLevelDescriptionContainer.startAnimation(animation);
    }

    /**
     * Fading in from 0 shows the wheel first so the fade can be seen; fading out from 1 sets it
     * GONE at the end so it no longer takes taps. Either fade lasts 400 ms.
     */
    private void animateWheel(final float from, final float to) {
        if (from == 0) {
            mProgressWheel.setVisibility(View.VISIBLE);
        }
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(400);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (from == 1.0f) {
                    mProgressWheel.setVisibility(View.GONE);
                }
                mIsAnimating = false;
            }
        });
        mProgressWheel.startAnimation(alpha);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The views exist only after onCreateView; a hint that arrives earlier has no views to
            // reset.
            if (mLevelDescriptionContainer != null) {
                mLevelDescriptionContainer.setVisibility(View.GONE);
                mLevelTitleIndicatorView.setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            populateWithDelay();
        } else {
            mPopulated = false;
            if (mProgressWheel != null) {
                mProgressWheel.setCurrentScore(0);
                mProgressWheel.setProgress(0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SAVED_STATE_DATA, mLevel);
    }

    @Override
    public void onClick(View v) {
        // Taps that come within one second of the previous accepted tap are ignored.
        if (SystemClock.elapsedRealtime() - mButtonLastClickTime < 1000L) {
            return;
        }
        mButtonLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.progress_wheel:
                // Only startable levels react: a blocked one leads to the subscription upgrade,
                // and any other starts a session and logs the tap.
                if (mLevel.isCanStart()) {
                    if (mLevel.isBlocked()) {
                        getController().onUpgradeSubscriptionClicked(true);
                    } else {
                        getController().onStartPsySessionClicked();
                        mTracker.trackEvent(ITracker.Event.HP_START_TAPPED);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void setNavigationListener(NavigationListener navigationListener) {
        mNavigationListener = navigationListener;
    }

    /**
     * Runs at most once between resets of mPopulated in onPause or when the fragment is hidden,
     * and only when the level and wheel exist.
     */
    private void populate() {
        if ((mLevel != null) && !mPopulated && (mProgressWheel != null)) {
            mPopulated = true;
            if (mLevel.isCurrentActive()) {
                boolean animate = true;
                Pair<Integer, Integer> progress = new Pair<Integer, Integer>(0, mLevel.getOverallProgress());
                // Example: stored 40 and current 55 gives score (40, 55) with animation on; stored
                // -1 or stored 55 gives (0, 55) with no animation; a stored value of 0 or below
                // starts from 0.
                Pair<Integer, Integer> score = (mPreviousUserScore != mLevel.getCurrentScore()) && (mPreviousUserScore != -1)
                        ? new Pair<Integer, Integer>(mPreviousUserScore <= 0 ? 0 : mPreviousUserScore, mLevel.getCurrentScore())
                                : new Pair<Integer, Integer>(0, mLevel.getCurrentScore()); //unchanged or unknown previous score: no score animation
                        animate = (mPreviousUserScore != mLevel.getCurrentScore()) && (mPreviousUserScore != -1);
                        // The current score is saved before any early return, so the next populate
                        // compares against it.
                        mPreviousUserScore = (mLevel.getCurrentScore());
                        if (mPreferenceService != null) {
                            mPreferenceService.put(mScorePreviousPrefKey, mPreviousUserScore);
                        }

                        LevelProgressWheel.AnimationListener progressAnimationListener = null;
                        // A finished level animates its progress to 100. When the wheel reports
                        // that the animation is done, the level is marked complete and no longer
                        // active, and after 300 ms the listener moves on to the next level.
                        // Nothing happens at the end if no listener was set.
                        if (mLevel.getProgress() == 100) {
                            progress = new Pair<Integer, Integer>(0, 100);
                            progressAnimationListener = new LevelProgressWheel.AnimationListener() {
                                @Override
                                public void onAnimationFinished() {
                                    final NavigationListener navigationListener = mNavigationListener;
                                    if (navigationListener != null) {
                                        mLevel.setJustComplete(false);
                                        mLevel.setCurrentActive(false);

                                        mProgressWheel.setComplete(true);

                                        mUiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                navigationListener.onNextLevel();
                                            }
                                        }, 300);
                                    }
                                }
                            };
                        }

                        // Returns before getFragmentManager and getResources are used, since both
                        // need the fragment to be attached.
                        if (!isAdded()) return;

                        // The score animation is skipped while a fragment tagged "web_message_tag"
                        // is present.
                        animate = animate && (getFragmentManager().findFragmentByTag("web_message_tag") == null);

                        // An animated change gets 2900 ms; otherwise the platform's medium
                        // animation time is passed as the delay.
                        long delay = (animate ? SOUND_SCORE_ANIMATION_DURATION : getResources().getInteger(android.R.integer.config_mediumAnimTime));

                        mProgressWheel.setAnimatedScoreAndProgress(score, progress, delay, animate, progressAnimationListener);
            } else {
                // Levels that are not active just show their stored values.
                mProgressWheel.setCurrentScore(mLevel.getCurrentScore());
                mProgressWheel.setProgress(mLevel.getOverallProgress());
            }
        }
    }

    /**
     * An inactive level populates at once; the active level, or a null one, waits 200 ms and
     * populates only if the fragment is still attached by then.
     */
    private void populateWithDelay() {
        final int POPULATE_DELAY = 200;
        if ((mLevel != null) && !mLevel.isCurrentActive()) {
            populate();
        } else {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    populate();
                }
            }, POPULATE_DELAY);
        }
    }
}
