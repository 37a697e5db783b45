/*
 * Plays a staged session summary for a SessionLevel passed in the arguments. Half a second after
 * onCreate, the two panels slide in from opposite sides. When they arrive, the score, bonus and
 * total counters count up over three seconds, and then the stars pop in one at a time. After the
 * last star, the title appears and showHomeButton reveals either the home button or a progress
 * view, depending on the enabled flag. Sounds come from a SoundPool loaded in onCreate, and
 * onDestroy releases it along with any pending handler callbacks. A toggle between the bonus and
 * score panels is added when a bonus derived from the target score is positive and the last
 * session was one or two days ago.
 */
package com.gartenex.android.core.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.ScoreAnimation;

public class SessionSummaryDialog extends DialogFragment {
    private static final String SESSION_LEVEL = "session_level";

    private static final long ANIMATION_DURATION = 500;
    private static final long SCORE_ANIMATION_DURATION = 3000;

    private ViewGroup mStarContainer;
    private TextView mClipboardTitle;
    private TextView mScoreView;
    private TextView mBonusView;
    private TextView mTotalView;
    private View mClipboardContainer;
    private View mInfoContainer;
    private View mHomeButton;
    private View mProgressView;

    /**
     * Set only after the last star animation ends; showHomeButton does nothing before then.
     */
    private boolean isAnimationEnded;
    private boolean isHomeBtnEnabled;

    private Handler mHandler;
    private SessionLevel mSessionLevel;
    private View.OnClickListener mHomeButtonClickListener;

    /**
     * Created with each instance and released in onDestroy; at most two sounds play at once, on
     * the music stream.
     */
    private SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 3);
    private int mStartDialogSound;
    private int mStarSound;
    private int mScoreSound;

    public static SessionSummaryDialog newInstance(SessionLevel sessionLevel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SESSION_LEVEL, sessionLevel);
        SessionSummaryDialog summaryDialog = new SessionSummaryDialog();
        summaryDialog.setArguments(bundle);
        return summaryDialog;
    }

    /**
     * The home button starts out enabled, so the end of the star sequence can show it at once.
     */
    public SessionSummaryDialog() {
        isHomeBtnEnabled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        // load returns sound ids right away, and playSound plays sounds by these ids.
        mStartDialogSound = mSoundPool.load(getActivity(), R.raw.session_summary_dialog_appears, 1);
        mScoreSound = mSoundPool.load(getActivity(), R.raw.running_numbers_long, 1);
        mStarSound = mSoundPool.load(getActivity(), R.raw.star_appears, 1);

        // Handler on the main looper; onDestroy clears its queue, so the delayed slide-in cannot
        // run after destruction.
        mHandler = new Handler(getActivity().getMainLooper());
        mSessionLevel = (SessionLevel) getArguments().get(SESSION_LEVEL);

        // The delayed runnable uses the views assigned in onCreateView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSlideIn();
            }
        }, ANIMATION_DURATION);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mSoundPool.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested here, before the returned view becomes the dialog's
        // content, because features cannot be requested after content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the inflated layout is visible and no dialog frame
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.session_summary_dialog, container, false);

        mHomeButton = view.findViewById(R.id.home_btn);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeButtonClickListener != null) {
                    mHomeButtonClickListener.onClick(v);
                }
            }
        });
        mProgressView = view.findViewById(R.id.progress);

        mClipboardContainer = view.findViewById(R.id.clipboard_content);
        mInfoContainer = view.findViewById(R.id.info_content);
        mStarContainer = (ViewGroup) view.findViewById(R.id.star_container);

        TextView sessionInfoTxt = (TextView) view.findViewById(R.id.session_info);
        sessionInfoTxt.setText(getSessionInfo(mSessionLevel.getStars()));

        mClipboardTitle =  (TextView) view.findViewById(R.id.clipboard_title);
        mClipboardTitle.setText(getClipboardTitle(mSessionLevel.getStars()));

        mScoreView = (TextView) view.findViewById(R.id.session_score);
        // Counters start at "0" and are counted up by animateScore.
        mScoreView.setText("0");

        mBonusView = (TextView) view.findViewById(R.id.session_bonus);
        mBonusView.setText("0");

        mTotalView = (TextView) view.findViewById(R.id.session_total);
        mTotalView.setText("0");

        // Bonus is one tenth of a percent of the target score, truncated: target 25000 gives 250 *
        // 0.1 = 25, while any target below 1000 gives 0, and then no bonus button is shown.
        int bonusScore = (int)(mSessionLevel.getTargetScore()/100.0f * 0.1f);
        // Besides a positive bonus, the last session must have been one or two days ago; 0 or 3+
        // days leaves the button hidden.
        if (bonusScore > 0 && mSessionLevel.getDaysSinceLastSession() > 0 && mSessionLevel.getDaysSinceLastSession() <= 2) {
            CustomTextView bonusScoreTxt = (CustomTextView) view.findViewById(R.id.bonus_score);


            // Two pieces are styled separately by FontManager: the label in gray, then the amount
            // with a "pt" suffix in blue.
            String[] bonusScoreStr = new String[]{getResources().getString(R.string.session_summary_dialog_bonus_score_txt), bonusScore + "pt"};
            int[] formattingStyles = new int[]{R.style.MediumGraySemiBoldTextView, R.style.SummaryMediumBlueSemiBoldTextView};
            CharSequence bonusScoreSrtSpannable = FontManager.getSpannableString(getActivity(), bonusScoreStr, formattingStyles);
            bonusScoreTxt.setText(bonusScoreSrtSpannable, TextView.BufferType.SPANNABLE);

            final View bonusContainer = view.findViewById(R.id.bonus_container);
            final View transitContainer = view.findViewById(R.id.score_container);

            View bonusButton = view.findViewById(R.id.bonus_button);
            bonusButton.setVisibility(View.VISIBLE);
            bonusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap swaps which of the two panels is visible; the hidden one is GONE,
                    // so it takes no space.
                    if (transitContainer.getVisibility() == View.VISIBLE) {
                        bonusContainer.setVisibility(View.VISIBLE);
                        transitContainer.setVisibility(View.GONE);
                    } else {
                        bonusContainer.setVisibility(View.GONE);
                        transitContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return view;
    }

    private void animateSlideIn() {
        playSound(mStartDialogSound);

        mClipboardContainer.setVisibility(View.VISIBLE);
        // The clipboard slides in from one of its own widths to the left, and the info panel from
        // one width to the right. Both last 500 ms, so only the second one needs a listener to
        // start the counters.
        TranslateAnimation slide1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        slide1.setDuration(ANIMATION_DURATION);

        mClipboardContainer.startAnimation(slide1);

        mInfoContainer.setVisibility(View.VISIBLE);
        TranslateAnimation slide2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        slide2.setDuration(ANIMATION_DURATION);
        slide2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateScore();
            }
        });

        mInfoContainer.startAnimation(slide2);
    }

    private void animateScore() {
        // The three counters share a duration and interpolator, so they finish together. The total
        // target is the level's score plus its bonus score, and only the total's listener plays
        // the counting sound and starts the stars.
        ScoreAnimation sessionScoreAnimation = new ScoreAnimation(mScoreView, mSessionLevel.getScore());
        // A decelerate factor of 4 makes the numbers run fast at first and slow down strongly near
        // their final value.
        sessionScoreAnimation.setInterpolator(new DecelerateInterpolator(4));
        sessionScoreAnimation.setDuration(SCORE_ANIMATION_DURATION);

        ScoreAnimation bonusScoreAnimation = new ScoreAnimation(mBonusView, mSessionLevel.getBonusScore());
        bonusScoreAnimation.setInterpolator(new DecelerateInterpolator(4));
        bonusScoreAnimation.setDuration(SCORE_ANIMATION_DURATION);

        ScoreAnimation totalScoreAnimation = new ScoreAnimation(mTotalView, mSessionLevel.getScore() + mSessionLevel.getBonusScore());
        totalScoreAnimation.setInterpolator(new DecelerateInterpolator(4));
        totalScoreAnimation.setDuration(SCORE_ANIMATION_DURATION);
        totalScoreAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playSound(mScoreSound);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateStars();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mScoreView.startAnimation(sessionScoreAnimation);
        mBonusView.startAnimation(bonusScoreAnimation);
        mTotalView.startAnimation(totalScoreAnimation);
    }

    private void animateStars() {
        // The star chain starts only when the count is positive.
        final int totalStars = mSessionLevel.getStars();

        if (totalStars > 0) {
            // One listener instance is shared by all stars and carries the index. With 3 stars,
            // the end of star 0 starts star 1, the end of star 1 starts star 2, and the end of
            // star 2 makes the index 3, which finishes the sequence.
            Animation.AnimationListener starAnimationListener = new Animation.AnimationListener() {
                private int index = 0;

                @Override
                public void onAnimationStart(Animation animation) {
                    playSound(mStarSound);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    index++;
                    if (index < totalStars) {
                        animateStar(index, this);
                    } else {
                        mClipboardTitle.setVisibility(View.VISIBLE);
                        isAnimationEnded = true;

                        showHomeButton();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            animateStar(0, starAnimationListener);
        }
    }

    private void animateStar(int index, Animation.AnimationListener listener) {
        // Star i is the container's i-th child, so the layout must hold at least as many children
        // as the level's star count.
        ImageView starView = (ImageView) mStarContainer.getChildAt(index);
        starView.setImageResource(R.drawable.ic_session_sum_star_on);

        // The duration in the loaded animation resource is overridden with 500 ms.
        Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_with_bounce_and_alpha);
        scaleAnimation.setAnimationListener(listener);
        scaleAnimation.setDuration(ANIMATION_DURATION);

        starView.startAnimation(scaleAnimation);
    }

    /**
     * May be null; the home button's click handler then does nothing.
     */
    public void setHomeClickListener(View.OnClickListener clickListener) {
        mHomeButtonClickListener = clickListener;
    }

    public void enableHomeButton() {
        isHomeBtnEnabled = true;
        // Showing the button still waits for the end of the animation.
        showHomeButton();
    }

    private void showHomeButton() {
        // The button appears only when both flags hold. If the animation has ended but the button
        // is disabled, the progress view is shown instead; before the end, nothing changes.
        if (isAnimationEnded && isHomeBtnEnabled) {
            mHomeButton.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        } else if (isAnimationEnded) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    private void playSound(int soundId) {
        // Full volume on both channels, lowest priority, no loop, normal playback rate.
        mSoundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    private String getClipboardTitle(int totalStars) {
        String clipboardTitle;
        // Titles exist only for 1 to 3 stars; any other count returns null, which a TextView shows
        // as empty text.
        switch (totalStars) {
            case 1:
                clipboardTitle = getResources().getString(R.string.session_summary_dialog_title_1_star);
                break;
            case 2:
                clipboardTitle = getResources().getString(R.string.session_summary_dialog_title_2_stars);
                break;
            case 3:
                clipboardTitle = getResources().getString(R.string.session_summary_dialog_title_3_stars);
                break;
            default:
                clipboardTitle = null;
        }

        return clipboardTitle;
    }

    private String getSessionInfo(int totalStars) {
        String sessionInfo;
        // Same star mapping as the title: only 1 to 3 stars have a description, and other counts
        // give null.
        switch (totalStars) {
            case 1:
                sessionInfo = getResources().getString(R.string.session_summary_dialog_description_1_star);
                break;
            case 2:
                sessionInfo = getResources().getString(R.string.session_summary_dialog_description_2_stars);
                break;
            case 3:
                sessionInfo = getResources().getString(R.string.session_summary_dialog_description_3_stars);
                break;
            default:
                sessionInfo = null;
        }

        return sessionInfo;
    }
}
