/*
 * Shows a non-cancelable end-of-level dialog that plays a short reward sequence and then offers a
 * button to move on. The session level and the sounds must be set before the dialog is shown;
 * onShow throws otherwise. Showing the dialog starts a chain: after a one-second delay the score
 * animates, its end starts the stars, each star's end starts the next one, and the last one
 * reveals the button. onStop puts the views back to their starting state so the same dialog can be
 * shown again.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.util.ScoreAnimation;

public class LevelCompletionDialog extends BaseDialog implements DialogInterface.OnShowListener {

    /**
     * Wait after the round-complete sound before the score animation starts.
     */
    private final static long ANIMATION_DELAY = 1000;                   // Milliseconds
    private final static long SCORE_ANIMATION_DURATION = 3000;          // Milliseconds
    private final static long SINGLE_STAR_ANIMATION_DURATION = 480;     // Milliseconds
    /**
     * Callback for the next-round button; the dialog does not dismiss itself on click.
     */
    public interface OnNextLevelButtonClickListener {
        void onEvent();
    }

    private OnNextLevelButtonClickListener mNextLevelClickListener;

    private SessionLevel mSessionLevel;
    private CustomTextView mNextRoundButton;
    private CustomTextView mScoreView;
    /**
     * Compared with the level number to choose the button text; stays 0 until setTotalLevels is
     * called.
     */
    private int mTotalLevels;
    /**
     * Bound to the main looper so the delayed score animation runs on the UI thread.
     */
    private Handler mHandler;
    private ScoreAnimation mScoreAnimation;

    private SoundPool mSoundPool;
    private int mRoundCompleteSound;
    private int mScoreSound;
    private int mStarSound;

    public LevelCompletionDialog(Context context) {
        // Leaves the session level null, so setSessionLevel must be called before show.
        this(context, null);
    }

    public LevelCompletionDialog(Context context, SessionLevel sessionLevel) {
        super(context);
        mSessionLevel = sessionLevel;
        initView();
    }

    protected void initView() {
        // Window setup runs before setContentView, because Android only accepts requestFeature
        // before content is added.
        getWindow().getAttributes().windowAnimations = R.style.LevelCompletionDialog;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.level_completion_dialog);
        mNextRoundButton = (CustomTextView) findViewById(R.id.next_round);
        mNextRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireNextButtonEvent();
            }
        });
        // Kept hidden until the star sequence or its skipped branch makes it visible.
        mNextRoundButton.setVisibility(View.INVISIBLE);
        mHandler = new Handler(getContext().getMainLooper());
        // Registers the dialog as its own show listener, so each show replays the whole sequence.
        setOnShowListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Gray stars, a hidden button and a visible score container match the state before the
        // first show; animateScore hides the container when the score is 0.
        resetStars();
        mNextRoundButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.score_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow(DialogInterface dlg) {

        if(mSessionLevel == null) {
            throw new IllegalStateException("SessionLevel has not been provided. Provide by calling setSessionLevel(SessionLevel sessionLevel) " +
                    "prior to showing the dialog");
        }
        if(mSoundPool == null) {
            throw new IllegalStateException("sound pool has not been provided. Provide by calling SetSounds(...) " +
                    "prior to showing the dialog");
        }

        ((TextView) findViewById(R.id.title)).setText(String.format(getContext().getString(R.string.level_completion_dialog_title), mSessionLevel.getLevelNumber()));
        // For example, with 10 total levels, level 10 gets the last-level text and levels 1 to 9
        // get the next-level text.
        mNextRoundButton.setText(mTotalLevels == mSessionLevel.getLevelNumber() ?
                getContext().getString(R.string.level_completion_dialog_last_level_btn_text) :
                getContext().getString(R.string.level_completion_dialog_next_level_btn_text));
        mScoreView = (CustomTextView) findViewById(R.id.score);
        // Resets the displayed score, since the view keeps its text from any earlier show.
        mScoreView.setText("0");

        playSound(mRoundCompleteSound);
        // The score animation starts ANIMATION_DELAY ms after the round-complete sound.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateScore();
            }
        }, ANIMATION_DELAY);
    }

    private void animateScore() {
        // A score of 0 skips the score animation, hides its container and goes straight to the
        // stars.
        if (mSessionLevel.getScore() > 0) {
            mScoreAnimation = new ScoreAnimation(mScoreView, mSessionLevel.getScore());
            mScoreAnimation.setInterpolator(new DecelerateInterpolator(4.0f));
            mScoreAnimation.setDuration(SCORE_ANIMATION_DURATION);
            mScoreAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            // The animation runs on the dialog's content root, and its end listener moves the
            // chain on to the stars.
            findViewById(android.R.id.content).startAnimation(mScoreAnimation);
        } else {
            findViewById(R.id.score_container).setVisibility(View.GONE);
            animateStars();
        }
    }

    private void animateStars() {
        if (mSessionLevel.getStars() > 0) {
            // Animate the first star
            animateStar(0, new Animation.AnimationListener() {
                // One listener instance is reused for every star, so this counter carries across
                // them. With 3 stars: star 0 ends, index becomes 1 and star 1 starts; star 1 ends
                // and star 2 starts; star 2 ends, index becomes 3, which is not below 3, so the
                // button appears.
                int index = 0;
                @Override
                public void onAnimationStart(Animation animation) {
                    // The star sound plays once at the start of each star.
                    playSound(mStarSound);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    index++;
                    if (index < mSessionLevel.getStars()) {
                        animateStar(index, this);
                    } else {
                        mNextRoundButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            mNextRoundButton.setVisibility(View.VISIBLE);
        }
    }

    private void animateStar(int index, Animation.AnimationListener animationListener) {
        ViewGroup starContainer = (ViewGroup) findViewById(R.id.star_container);
        // Star i is the i-th child of star_container, in layout order.
        ImageView star = (ImageView) starContainer.getChildAt(index);
        star.setImageResource(R.drawable.ic_is_star_yellow);
        // A new animation is loaded for each star, so each one gets its own listener and the fixed
        // duration, which overrides the resource's.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_with_bounce_and_alpha);
        animation.setAnimationListener(animationListener);
        animation.setDuration(SINGLE_STAR_ANIMATION_DURATION);
        star.startAnimation(animation);
    }

    private void resetStars() {
        ViewGroup starContainer = (ViewGroup) findViewById(R.id.star_container);
        // Every child is reset, not just the ones lit last time.
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            ImageView star = (ImageView) starContainer.getChildAt(i);
            star.setImageResource(R.drawable.ic_is_star_gray);
        }
    }

    private void playSound(int soundId) {
        // Plays at full left and right volume, priority 0, no looping and normal rate.
        mSoundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    public void setOnNextLevelButtonClickListener(OnNextLevelButtonClickListener listener) {
        mNextLevelClickListener = listener;
    }

    private void fireNextButtonEvent() {
        if(mNextLevelClickListener != null ) {
            mNextLevelClickListener.onEvent();
        }
    }

    public void setSessionLevel(SessionLevel sessionLevel) {
        mSessionLevel = sessionLevel;
    }

    public void setTotalLevels(int totalLevels) {
        mTotalLevels = totalLevels;
    }

    /**
     * The IDs are sounds loaded into this pool; the method must be called before show.
     */
    public void setSounds(SoundPool soundPool, int roundCompleteSound, int scoreSound, int starSound) {
        this.mSoundPool = soundPool;
        this.mRoundCompleteSound = roundCompleteSound;
        this.mScoreSound = scoreSound;
        this.mStarSound = starSound;
    }
}
