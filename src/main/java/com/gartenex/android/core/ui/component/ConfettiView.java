/*
 * Draws one falling, spinning piece of confetti. setConfettiType builds a looping frame animation
 * from numbered drawables and installs it as the background. configureAnimation combines an
 * endless rotation with an endless top-to-bottom fall, and startAnimating plays that combined
 * animation. When the fall first starts, its listener shows the view, picks a random alpha and
 * frame speed, and starts the background frames; on each repeat it clears the top margin and
 * switches the fall to constant speed. Call setConfettiType before the fall starts, and
 * configureAnimation before startAnimating.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class ConfettiView extends ImageView {

    /**
     * Milliseconds per background frame; also the base value for the random frame speed.
     */
    private static int DEFAULT_FRAME_DURATION = 50;

    /**
     * Colour variants; each holds a drawable name prefix and the number of frames, numbered from
     * 1, that exist under it.
     */
    public enum ConfettiType {

        YELLOW("ic_confetti_y", 21),
        BLUE("ic_confetti_b", 21),
        GREEN("ic_confetti_g", 21),
        RED("ic_confetti_r", 21);

        private String mResourcePrefix;
        private int mNumFrames;

        ConfettiType(String resourcePrefix, int numFrames) {
            mResourcePrefix = resourcePrefix;
            mNumFrames = numFrames;
        }

        public String getResourcePrefix() {
            return mResourcePrefix;
        }

        public int getNumFrames() {
            return mNumFrames;
        }
    }

    /**
     * When true, each fall start gives the background a random alpha; when false the alpha is left
     * as it is.
     */
    private boolean mUseAlpha = true;
    private Random mRandom = new Random();
    private ConfettiType mConfettiType;
    private Animation mAnimation;

    public ConfettiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfettiView(Context context) {
        super(context);
    }

    /**
     * Must run before the fall starts, because the animation listener casts the background to
     * CustomAnimationDrawable.
     */
    public void setConfettiType(ConfettiType confettiType) {
        mConfettiType = confettiType;
        setBackgroundDrawable(createAnimationDrawable(confettiType));
    }

    public void setUseAlpha(boolean useAlpha) {
        mUseAlpha = useAlpha;
    }

    public boolean getUseAlpha() {
        return mUseAlpha;
    }

    public void configureAnimation(int rotateDuration, int translateDuration, int startOffsetMillis) {

        TranslateAnimation translateAnimation = configureTranslateAnimation(translateDuration, startOffsetMillis);
        RotateAnimation rotateAnimation = configureRotateAnimation(rotateDuration);

        // Passing false lets the rotation and the fall keep their own interpolators instead of
        // sharing one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);

        mAnimation = animationSet;
    }

    /**
     * Throws IllegalStateException until configureAnimation has run.
     */
    public void startAnimating() {
        if (mAnimation == null) {
            throw new IllegalStateException("Animation was not configured..");
        }

        startAnimation(mAnimation);
    }

    private TranslateAnimation configureTranslateAnimation(int duration, int startOffset) {
        // Moves only vertically, from 20% of the parent's height above its top to one full parent
        // height below it, so the piece enters off-screen and leaves past the bottom.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.2f,
                Animation.RELATIVE_TO_PARENT, 1f);
        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        // Only the fall is delayed by this offset; the rotation is added to the set without one.
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
                // The cast fails unless setConfettiType has installed the background.
                CustomAnimationDrawable background = (CustomAnimationDrawable) getBackground();
                if (getUseAlpha()) {
                    background.setAlpha(chooseAlpha());
                }

                background.setDuration(generateSpinningDuration());
                background.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Requires FrameLayout.LayoutParams, that is, a FrameLayout parent; otherwise this
                // cast throws.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.topMargin = 0;
                setLayoutParams(params);
                // The first fall decelerates, and every later cycle falls at constant speed.
                animation.setInterpolator(new LinearInterpolator());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return translateAnimation;
    }

    private RotateAnimation configureRotateAnimation(int duration) {
        // The pivot is horizontally centred and on the bottom edge of the view (1.0 of its own
        // height), so the piece swings around its base.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    private AnimationDrawable createAnimationDrawable(ConfettiType confettiType) {
        int numFrames = confettiType.getNumFrames();
        String resourcePrefix = confettiType.getResourcePrefix();
        Resources resources = getResources();

        CustomAnimationDrawable animationDrawable = new CustomAnimationDrawable();
        // Frames are found by name, so YELLOW loads ic_confetti_y1 through ic_confetti_y21. A
        // missing name makes getIdentifier return 0, and getDrawable then throws
        // Resources.NotFoundException.
        for (int i = 1; i <= numFrames; i++) {
            Drawable drawable = resources.getDrawable(resources.getIdentifier(String.format("%s%s", resourcePrefix, i), "drawable",
                    getContext().getPackageName()));
            animationDrawable.addFrame(drawable, DEFAULT_FRAME_DURATION);
        }
        // Sets the step used by CustomAnimationDrawable.run, which advances frames by this value
        // rather than by the durations given to addFrame.
        animationDrawable.setDuration(DEFAULT_FRAME_DURATION);
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

    private int chooseAlpha() {
        int alpha;
        // nextInt(5) yields 0 to 4. A 0 gives alpha 64, a 1 gives 128, and 2, 3 or 4 give 255, so
        // a piece is fully opaque three times in five.
        switch (mRandom.nextInt(5)) {
            case 0:
                alpha = 64;
                break;
            case 1:
                alpha = 128;
                break;
            default:
                alpha = 255;
                break;
        }
        return alpha;
    }

    private int generateSpinningDuration() {
        // Adds 0 to 4 ms with a random sign to the 50 ms base, giving 46 to 54 ms, so pieces spin
        // at slightly different rates. For example, nextInt returning 3 with a false sign yields
        // 47.
        return DEFAULT_FRAME_DURATION + (mRandom.nextInt(5) * (mRandom.nextBoolean() ? 1 : -1));
    }
}
