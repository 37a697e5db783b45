/*
 * Draws a circular level wheel on top of ProgressWheel. A ring fills in proportion to mProgress
 * over mMaxProgress, the current and overall scores are stacked in the centre, and a half-disc
 * button sits in the lower half; once the level is complete, two label texts replace the scores
 * and button. Every constructor calls applyStyle, which builds all paints from the
 * LevelProgressWheel styleable and starts loading a sound into a one-stream SoundPool.
 * setAnimatedScoreAndProgress builds the animation, but startPendingAnimation only runs it after
 * the first onDraw and, when sound is wanted, after the sound has loaded. Touches inside the
 * button area toggle a pressed look and reach the base view; all other touches are consumed.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.util.FontManager;

public class LevelProgressWheel extends ProgressWheel {

    /**
     * Oval the button is drawn in; it is set in onSizeChanged from the inner circle bounds and the
     * two paddings.
     */
    private final RectF    mButtonRect         = new RectF();

    /**
     * Touch area tested in onTouchEvent. It is rebuilt on each drawButton call, so it follows the
     * last drawn button and stays empty, matching no touch, until the first button is drawn.
     */
    private final RectF    mClickableRect      = new RectF();

    private Paint          mButtonBackgroundPaintNormal;

    private Paint          mButtonBackgroundPaintPressed;

    private Paint          mButtonBackgroundPaintDisableNormal;

    private Paint          mButtonBackgroundPaintDisablePressed;

    /**
     * Label texts picked by index in onDraw: 0 or 4 under the button, and 1 and 2 in the complete
     * state. Entries that are null or empty are skipped by drawText.
     */
    private String[]       mTexts;

    private boolean        mIsLocked;

    private boolean        mIsBlocked;

    private boolean        mIsNotStarted;

    private boolean        mIsComplete;

    private boolean        mIsButtonPressed;

    private boolean        mCanStart;

    private int            mCurrentScore;

    private int            mOverallScore;

    private float          mButtonRectPadding;

    private float          mButtonRectPaddingTop;

    private Paint          mLevelLockedTextPaint;

    /**
     * Each Descend value is a multiplier on the inner circle height that places a text baseline;
     * see drawText for the arithmetic.
     */
    private float          mLevelLockedTextDescend;

    private Paint          mLevelTextPaint;

    private float          mLevelTextDescend;

    private Paint          mLevelCompletedTextPaint;

    private float          mLevelCompletedTextDescend;

    private Paint          mLevelStartTextPaint;

    private float          mLevelStartTextDescend;

    private Paint          mLevelCurrentScoreTextPaint;

    private float          mLevelCurrentScoreTextDescend;

    private Paint          mLevelOverallScoreTextPaint;

    private float          mLevelOverallScoreTextDescend;

    private float          mLevelNotStartedStartTextDescend;

    private float          mLevelFinishedPercentageTextDescend;

    private float          mLevelFinishedLabelTextDescend;

    /**
     * False until the first onDraw; pending animations are held back until then.
     */
    private boolean        mDrawCalled;

    private Paint          mLinePaint;

    private boolean        mAnimationSoundLoaded;

    /**
     * Set by setAnimatedScoreAndProgress and read from the sound load callback, so a pending
     * animation that wants sound is started only once the sample is ready.
     */
    private volatile boolean mPendingSoundAnimation;

    private SoundPool      mAnimationSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    /**
     * Sample id returned by load in applyStyle; stays -1 until then, and onLoadComplete compares
     * against it.
     */
    private int            mAnimationSoundId   = -1;

    /**
     * Stream id of the last play, kept so a restart or cancel can stop the sound still playing.
     */
    private int            mAnimationStreamId;

    /**
     * Animation built but not yet finished; it is cleared when it ends or is cancelled, and
     * replaced by each new setAnimatedScoreAndProgress call.
     */
    private Animation      mPendingAnimation;

    public LevelProgressWheel(final Context context) {
        super(context);
        // Without XML attributes the default LevelProgress style is read from the theme.
        applyStyle(context.getTheme().obtainStyledAttributes(R.style.LevelProgress, R.styleable.LevelProgressWheel));
    }

    public LevelProgressWheel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // When attrs is null no TypedArray is built and applyStyle leaves every paint at its Paint
        // defaults.
        final TypedArray a = attrs != null ? context.obtainStyledAttributes(attrs, R.styleable.LevelProgressWheel, 0,
                R.style.LevelProgress) : null;
        applyStyle(a);
    }

    public LevelProgressWheel(final Context context, final int style) {
        super(context);
        // A style of -1 selects the default LevelProgress style.
        applyStyle(context.getTheme().obtainStyledAttributes(style == -1 ? R.style.LevelProgress : style,
                R.styleable.LevelProgressWheel));
    }

    public LevelProgressWheel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // A defStyle of 0 falls back to LevelProgress as the default style resource.
        final TypedArray a = attrs != null ? context.obtainStyledAttributes(attrs, R.styleable.LevelProgressWheel, 0,
                defStyle == 0 ? R.style.LevelProgress : defStyle) : null;
        applyStyle(a);
    }

    /**
     * Builds every paint, reads colors, sizes, paddings, descend factors and typeface choices from
     * the TypedArray, then applies the typefaces and starts loading the animation sound. It
     * recycles the array, so callers must not reuse it.
     */
    private void applyStyle(final TypedArray a) {
        mButtonBackgroundPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);

        mButtonBackgroundPaintPressed = new Paint(Paint.ANTI_ALIAS_FLAG);

        mButtonBackgroundPaintDisableNormal = new Paint(Paint.ANTI_ALIAS_FLAG);

        mButtonBackgroundPaintDisablePressed = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLevelLockedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevelCompletedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevelStartTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevelCurrentScoreTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLevelOverallScoreTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Converts 1 dp to pixels for the stroke of the separator line above the overall score;
        // for example, 2 px at density 2.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics());
        mLinePaint.setStrokeWidth(strokeWidth);
        mLinePaint.setColor(getResources().getColor(R.color.main_blue_color));
        mLinePaint.setStyle(Style.STROKE);

        // Typeface id and mode stay -1 when the array is null or lacks the attribute; they are
        // still passed to FontManager below.
        int mLevelLockedTypefaceId = -1;
        int mLevelLockedTypefaceMode = -1;

        int mLevelTextTypefaceId = -1;
        int mLevelTextTypefaceMode = -1;

        int mLevelCompletedTextTypefaceId = -1;
        int mLevelCompletedTextTypefaceMode = -1;

        int mLevelStartTextTypefaceId = -1;
        int mLevelStartTextTypefaceMode = -1;

        int mLevelCurrentScoreTextTypefaceId = -1;
        int mLevelCurrentScoreTextTypefaceMode = -1;

        int mLevelOverallScoreTextTypefaceId = -1;
        int mLevelOverallScoreTextTypefaceMode = -1;

        // Indices into R.styleable.LevelProgressWheel
        if (a != null) {
            mButtonBackgroundPaintNormal.setColor(a.getColor(R.styleable.LevelProgressWheel_buttonBackgroundNormal, mButtonBackgroundPaintNormal.getColor()));

            mButtonBackgroundPaintPressed.setColor(a.getColor(R.styleable.LevelProgressWheel_buttonBackgroundPressed, mButtonBackgroundPaintPressed.getColor()));

            // The disabled colors fall back to the enabled colors read just above, so a style that
            // omits them draws the disabled button like the enabled one.
            mButtonBackgroundPaintDisableNormal.setColor(a.getColor(R.styleable.LevelProgressWheel_buttonBackgroundDisableNormal, mButtonBackgroundPaintNormal.getColor()));

            mButtonBackgroundPaintDisablePressed.setColor(a.getColor(R.styleable.LevelProgressWheel_buttonBackgroundDisablePressed, mButtonBackgroundPaintPressed.getColor()));

            // Paddings are read as plain floats, not dimensions, and are then added directly to
            // pixel bounds in onSizeChanged and drawButton.
            mButtonRectPadding = a.getFloat(R.styleable.LevelProgressWheel_buttonRectPadding, mButtonRectPadding);
            mButtonRectPaddingTop = a.getFloat(R.styleable.LevelProgressWheel_buttonRectPaddingTop, mButtonRectPaddingTop);

            mLevelLockedTextPaint.setStyle(Style.FILL);
            mLevelLockedTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelLockedTextColor, mLevelLockedTextPaint.getColor()));
            mLevelLockedTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelLockedTextSize, mLevelLockedTextPaint.getTextSize()));
            mLevelLockedTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelLockedTextDescend, mLevelLockedTextDescend);

            mLevelLockedTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelLockedTypeface, -1);
            mLevelLockedTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelLockedTextStyle, -1);

            mLevelTextPaint.setStyle(Style.FILL);
            mLevelTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelTextColor, mLevelTextPaint.getColor()));
            mLevelTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelTextSize, mLevelTextPaint.getTextSize()));
            mLevelTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelTextDescend, mLevelTextDescend);

            mLevelTextTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelTypeface, -1);
            mLevelTextTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelTextStyle, -1);

            mLevelCompletedTextPaint.setStyle(Style.FILL);
            mLevelCompletedTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelCompletedTextColor, mLevelCompletedTextPaint.getColor()));
            mLevelCompletedTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelCompletedTextSize, mLevelCompletedTextPaint.getTextSize()));
            mLevelCompletedTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelCompletedTextDescend, mLevelCompletedTextDescend);

            mLevelCompletedTextTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelCompletedTypeface, -1);
            mLevelCompletedTextTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelCompletedTextStyle, -1);

            mLevelStartTextPaint.setStyle(Style.FILL);
            mLevelStartTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelStartTextColor, mLevelStartTextPaint.getColor()));
            mLevelStartTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelStartTextSize, mLevelStartTextPaint.getTextSize()));
            mLevelStartTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelStartTextDescend, mLevelStartTextDescend);

            mLevelStartTextTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelStartTypeface, -1);
            mLevelStartTextTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelStartTextStyle, -1);

            mLevelCurrentScoreTextPaint.setStyle(Style.FILL);
            mLevelCurrentScoreTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelCurrentScoreTextColor, mLevelCurrentScoreTextPaint.getColor()));
            mLevelCurrentScoreTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelCurrentScoreTextSize, mLevelCurrentScoreTextPaint.getTextSize()));
            mLevelCurrentScoreTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelCurrentScoreTextDescend, mLevelCurrentScoreTextDescend);

            mLevelCurrentScoreTextTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelCurrentScoreTypeface, -1);
            mLevelCurrentScoreTextTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelCurrentScoreTextStyle, -1);

            mLevelOverallScoreTextPaint.setStyle(Style.FILL);
            mLevelOverallScoreTextPaint.setColor(a.getColor(R.styleable.LevelProgressWheel_levelOverallScoreTextColor, mLevelOverallScoreTextPaint.getColor()));
            mLevelOverallScoreTextPaint.setTextSize(a.getDimension(R.styleable.LevelProgressWheel_levelOverallScoreTextSize, mLevelOverallScoreTextPaint.getTextSize()));
            mLevelOverallScoreTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelOverallScoreTextDescend, mLevelOverallScoreTextDescend);

            mLevelOverallScoreTextTypefaceId = a.getInt(R.styleable.LevelProgressWheel_levelOverallScoreTypeface, -1);
            mLevelOverallScoreTextTypefaceMode = a.getInt(R.styleable.LevelProgressWheel_levelOverallScoreTextStyle, -1);

            mLevelNotStartedStartTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelNotStartedStartTextDescend, mLevelNotStartedStartTextDescend);

            mLevelFinishedPercentageTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelFinishedPercentageTextDescend, mLevelFinishedPercentageTextDescend);

            mLevelFinishedLabelTextDescend = a.getFloat(R.styleable.LevelProgressWheel_levelFinishedLabelTextDescend, mLevelFinishedLabelTextDescend);

            // Recycled only inside this branch because only a non-null array was obtained.
            a.recycle();
        }

        mLevelLockedTextPaint.setTypeface(FontManager.getTypeFace(getContext(), mLevelLockedTypefaceId,
                mLevelLockedTypefaceMode));
        mLevelTextPaint.setTypeface(FontManager
                .getTypeFace(getContext(), mLevelTextTypefaceId, mLevelTextTypefaceMode));
        mLevelCompletedTextPaint.setTypeface(FontManager.getTypeFace(getContext(),
                mLevelCompletedTextTypefaceId, mLevelCompletedTextTypefaceMode));
        mLevelStartTextPaint.setTypeface(FontManager.getTypeFace(getContext(),
                mLevelStartTextTypefaceId, mLevelStartTextTypefaceMode));
        mLevelCurrentScoreTextPaint.setTypeface(FontManager.getTypeFace(getContext(),
                mLevelCurrentScoreTextTypefaceId, mLevelCurrentScoreTextTypefaceMode));
        mLevelOverallScoreTextPaint.setTypeface(FontManager.getTypeFace(getContext(),
                mLevelOverallScoreTextTypefaceId, mLevelOverallScoreTextTypefaceMode));

        // Loading is asynchronous; the listener below flips mAnimationSoundLoaded and starts an
        // animation that was waiting for the sound.
        mAnimationSoundId = mAnimationSoundPool.load(getContext(), R.raw.level_progress_score_animation_sound, 1);
        mAnimationSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
                // A status of 0 means the sample loaded successfully; a failed load leaves
                // mAnimationSoundLoaded false, so an animation that wants sound never starts.
                if (sampleId == mAnimationSoundId && status == 0) {
                    mAnimationSoundLoaded = true;
                    if (mPendingSoundAnimation) {
                        startPendingAnimation();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A wheel is not attached again once its page is gone, so its pool is freed here.
        mAnimationSoundPool.release();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets the inner circle bounds by mButtonRectPadding on the left, right and bottom, and
        // by mButtonRectPaddingTop at the top; for example, inner 0..200 with padding 10 and top
        // 20 gives an oval of 10,20 to 190,190.
        mButtonRect.left = mInnerCircleBounds.left + mButtonRectPadding;
        mButtonRect.right = mInnerCircleBounds.right - mButtonRectPadding;

        mButtonRect.top = mInnerCircleBounds.top + mButtonRectPaddingTop;
        mButtonRect.bottom = mInnerCircleBounds.bottom - mButtonRectPadding;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Converts progress to degrees; for example, 25 of 100 gives 90, so the filled wedge runs
        // from -90, which is 12 o'clock, clockwise to 0, which is 3 o'clock.
        final int progress = (int) (360f * mProgress / mMaxProgress);
        if (mIsComplete) {
            // Complete state: a full outer disc in the progress color, then the inner disc in the
            // background color, leaves a full ring with the two complete labels inside.
            canvas.drawArc(mOuterCircleBounds, 360, 360, true, mProgressBarPaint);
            canvas.drawArc(mInnerCircleBounds, 360, 360, false, mBackgroundPaint);
            drawComplete(canvas);
        } else {
            int progressStartAngle = -90;
            int progressSweepAngle = progress;
            // A progress of -1 draws a full background ring plus a 2 degree tick, from -89 to -87
            // just past 12 o'clock, painted with the completed-text paint.
            if (mProgress == -1) {
                canvas.drawArc(mOuterCircleBounds, 0, 360, true, mProgressBarBackgroundPaint);
                progressStartAngle = progressStartAngle + 1;
                progressSweepAngle = 2;
                canvas.drawArc(mOuterCircleBounds, progressStartAngle, progressSweepAngle, true, mLevelCompletedTextPaint);
            } else {
                // The full background disc is drawn first, then the progress wedge over it, so
                // only the unfilled part keeps the background color.
                canvas.drawArc(mOuterCircleBounds, progress + progressStartAngle, 360, true,
                        mProgressBarBackgroundPaint);
                canvas.drawArc(mOuterCircleBounds, progressStartAngle, progressSweepAngle, true, mProgressBarPaint);
            }
            // Covering the centre with the inner disc turns both wedges into a ring and gives a
            // plain backdrop for the text.
            canvas.drawArc(mInnerCircleBounds, 360, 360, false, mBackgroundPaint);
            // %,d adds grouping separators for the default locale; for example, 12345 becomes
            // 12,345 in an English locale.
            final String currentScore = String.format("%,d", mCurrentScore);
            final String overallScore = String.format("%,d", mOverallScore);
            drawLine(canvas, overallScore);
            drawText(canvas, currentScore, mLevelCurrentScoreTextPaint, mLevelCurrentScoreTextDescend);
            drawText(canvas, overallScore, mLevelOverallScoreTextPaint, mLevelOverallScoreTextDescend);
            // A blocked level shows the disabled half-button with the lock image; otherwise the
            // button is disabled only when the level cannot start, and text 4 is used only when
            // the level is locked and can start.
            if (mIsBlocked) {
                drawButton(canvas, true, true);
                drawLock(canvas, true);
            } else {
                drawButton(canvas, true, !mCanStart);
                if (mIsLocked && mCanStart) {
                    drawText(canvas, mTexts[4], mLevelLockedTextPaint, mLevelLockedTextDescend);
                } else {
                    drawText(canvas, mTexts[0], mLevelLockedTextPaint, mLevelLockedTextDescend);
                }

            }
        }
        // The first draw means the view is laid out, so an animation queued before that is started
        // here exactly once.
        if (!mDrawCalled) {
            mDrawCalled = true;
            startPendingAnimation();
        }
    }

    /**
     * Centres the text horizontally in the inner circle and sets its baseline at top + (height -
     * descent - ascent) * textDescend. For example, top 10, height 200, ascent -30, descent 8 and
     * factor 0.5 give a baseline of 10 + 222 * 0.5 = 121; a 60 px wide text with left 10 gives x =
     * 10 + 70 = 80.
     */
    private void drawText(Canvas canvas, String text, Paint textPaint, float textDescend) {
        if (!TextUtils.isEmpty(text)) {
            final float textWidth = textPaint.measureText(text);
            float x = mInnerCircleBounds.left + (mInnerCircleBounds.width() - textWidth) / 2;
            float y = mInnerCircleBounds.top
                    + (mInnerCircleBounds.height() - textPaint.descent() - textPaint.ascent()) * textDescend;
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Draws a horizontal line as wide as the overall score text, placed at that text's baseline
     * plus ascent and descent minus 5 dp. With the numbers from drawText and 5 dp as 10 px, the
     * line sits at 121 + 8 - 30 - 10 = 89, just above the glyphs.
     */
    private void drawLine(Canvas canvas, String text) {
        float textWidth = mLevelOverallScoreTextPaint.measureText(text);
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        float height = mInnerCircleBounds.top
                + (mInnerCircleBounds.height() - mLevelOverallScoreTextPaint.descent() - mLevelOverallScoreTextPaint
                        .ascent()) * mLevelOverallScoreTextDescend + mLevelOverallScoreTextPaint.descent()
                + mLevelOverallScoreTextPaint.ascent() - offset;
        canvas.drawLine(mInnerCircleBounds.left + (mInnerCircleBounds.width() - textWidth) / 2, height,
                mInnerCircleBounds.right - (mInnerCircleBounds.width() - textWidth) / 2, height, mLinePaint);
    }

    /**
     * Centres the lock bitmap horizontally. When small, it goes into the lower half, a third of
     * the leftover space below the midline; for example, height 200, top 0 and a 40 px image give
     * a y of 100 + 60 / 3 = 120.
     */
    private void drawLock(final Canvas canvas, boolean isSmall) {
        if (mImage != null) {
            final float offsetX = mInnerCircleBounds.left + (mInnerCircleBounds.width() - mImage.getWidth()) / 2;
            final float offsetY;
            if (isSmall) {
                offsetY = mInnerCircleBounds.top + mInnerCircleBounds.height() / 2
                        + (mInnerCircleBounds.height() / 2 - mImage.getHeight()) / 3;
            } else {
                offsetY = mInnerCircleBounds.top
                        + (mInnerCircleBounds.height() / 2 - mImage.getHeight()) / 2;
            }
            canvas.drawBitmap(mImage, offsetX, offsetY, mImagePaint);
        }
    }

    /**
     * Complete state labels: text 1 with the level paint and text 2 with the completed paint, each
     * at its own descend factor.
     */
    private void drawComplete(final Canvas canvas) {
        drawText(canvas, mTexts[1], mLevelTextPaint, mLevelTextDescend);
        drawText(canvas, mTexts[2], mLevelCompletedTextPaint, mLevelCompletedTextDescend);
    }

    /**
     * Rebuilds the touch area and fills the button oval with the paint for the pressed and
     * disabled state. A small button covers the lower half: its touch area starts at the midline
     * plus padding, and the arc sweeps 180 degrees from 3 o'clock through 6 o'clock with its chord
     * closing the shape.
     */
    private void drawButton(final Canvas canvas, boolean isSmall, boolean isDisable) {
        mClickableRect.left = mInnerCircleBounds.left + mButtonRectPadding;
        mClickableRect.right = mInnerCircleBounds.right - mButtonRectPadding;
        mClickableRect.top = mInnerCircleBounds.top;
        mClickableRect.bottom = mInnerCircleBounds.bottom - mButtonRectPadding;

        float startAngle = 0;
        float endAngle = 0;

        if (isSmall) {
            mClickableRect.top = mInnerCircleBounds.top + mButtonRectPadding + mInnerCircleBounds.height() / 2;

            startAngle = 0;
            endAngle = 180;
        } else {
            // Start and sweep of 360 fill the whole oval.
            startAngle = 360;
            endAngle = 360;
        }

        if (mIsButtonPressed) {
            canvas.drawArc(mButtonRect, startAngle, endAngle, false, isDisable ? mButtonBackgroundPaintDisablePressed
                    : mButtonBackgroundPaintPressed);
        } else {
            canvas.drawArc(mButtonRect, startAngle, endAngle, false, isDisable ? mButtonBackgroundPaintDisableNormal
                    : mButtonBackgroundPaintNormal);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // Touches outside the button only clear a pressed look and return true without reaching
        // the base view, so no click is reported for them.
        if (!mClickableRect.contains(x, y)) {
            if (mIsButtonPressed) {
                mIsButtonPressed = false;
                invalidate();
            }
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsButtonPressed = true;
            break;
        case MotionEvent.ACTION_UP:
            mIsButtonPressed = false;
            break;
        }

        // Inside the button every action redraws and goes to the base view, which lets its normal
        // click handling run.
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * The flag setters below request no redraw; their values show on the next draw.
     */
    public void setLocked(final boolean isLocked) {
        mIsLocked = isLocked;
    }

    public void setNotStarted(final boolean isNotStarted) {
        mIsNotStarted = isNotStarted;
    }

    public void setCanStart(final boolean canStart) {
        mCanStart = canStart;
    }

    /**
     * The array is kept by reference and indexed in onDraw, so it must be set before the first
     * draw and hold the indices that state reads.
     */
    public void setTexts(final String[] texts) {
        mTexts = texts;
    }

    public void setComplete(final boolean isComplete) {
        mIsComplete = isComplete;
    }

    /**
     * Unlike the flag setters this redraws at once, because ScoreAnimation calls it on every
     * frame.
     */
    public void setCurrentScore(final int score) {
        mCurrentScore = score;
        invalidate();
    }

    /**
     * Shows the start values at once, cancels any earlier animation, and builds a progress
     * animation and a score animation only for targets above 0. Both run together in one set
     * sharing the given duration. With AnimationSet(true) the set's interpolator replaces each
     * child's, so the score's decelerate curve applies only when the score runs alone.
     */
    public void setAnimatedScoreAndProgress(final Pair<Integer, Integer> scoreValues,
            final Pair<Integer, Integer> progressValues, final long animationDuration, boolean hasSound,
            final AnimationListener listener) {
        mCurrentScore = scoreValues.first;
        mProgress = progressValues.first;
        // Cancelling a running ScoreAnimation jumps the score to its target before the new start
        // value is applied by the new animation.
        if (mPendingAnimation != null) {
            mPendingAnimation.cancel();
            mPendingAnimation = null;
        }
        mPendingSoundAnimation = hasSound;
        Animation progressAnimation = null;
        if (progressValues.second > 0) {
            progressAnimation = getProgressAnimation(progressValues);
        }
        Animation scoreAnimation = null;
        if (scoreValues.second > 0) {
            scoreAnimation = new ScoreAnimation(this, scoreValues);
        }
        if (progressAnimation != null && scoreAnimation != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(progressAnimation);
            animationSet.addAnimation(scoreAnimation);
            animationSet.setDuration(animationDuration);
            mPendingAnimation = animationSet;
        } else if (progressAnimation != null) {
            progressAnimation.setDuration(animationDuration);
            mPendingAnimation = progressAnimation;
        } else if (scoreAnimation != null) {
            scoreAnimation.setDuration(animationDuration);
            mPendingAnimation = scoreAnimation;
        }

        if (mPendingAnimation != null) {
            mPendingAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                // Clears the pending state before notifying the caller, so a new call made from
                // the listener is not cancelled by this one.
                @Override
                public void onAnimationEnd(final Animation animation) {
                    mPendingAnimation = null;
                    mPendingSoundAnimation = false;
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
        }
        // May do nothing yet; onDraw or the sound load callback retries when the missing condition
        // is met.
        startPendingAnimation();
    }

    public static interface AnimationListener {

        public void onAnimationFinished();
    }

    public void setOverallScore(final int score) {
        mOverallScore = score;
    }

    /**
     * Moves the wheel's current score from the pair's first value to its second. It is static and
     * reaches the wheel only through the passed reference.
     */
    private final static class ScoreAnimation extends Animation {

        private final static float DEFAULT_INTERPOLATION_FACTOR = 1.9f;

        private final LevelProgressWheel mLevelProgressWheel;

        private final Pair<Integer, Integer> mValues;

        private boolean mCanceled;

        private ScoreAnimation(LevelProgressWheel levelProgressWheel, final Pair<Integer, Integer> values) {
            mLevelProgressWheel = levelProgressWheel;
            mValues = values;
            // Shows the start score as soon as the animation is built, before it runs.
            mLevelProgressWheel.setCurrentScore(mValues.first);
            setInterpolator(new DecelerateInterpolator(DEFAULT_INTERPOLATION_FACTOR));
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (!mCanceled) {
                // Linear in the interpolated time and truncated to int; for example, 100 to 1100
                // at 0.5 gives 600.
                mLevelProgressWheel.setCurrentScore((int) (mValues.first + (mValues.second - mValues.first)
                        * interpolatedTime));
            }
        };

        @Override
        public void reset() {
            // Restarting restores the start score and allows updates again.
            super.reset();
            mCanceled = false;
            mLevelProgressWheel.setCurrentScore(mValues.first);
        }

        public void cancel() {
            super.cancel();
            // After cancel, late frames are ignored and the score is left at the target value.
            mCanceled = true;
            mLevelProgressWheel.setCurrentScore(mValues.second);
        }
    }

    public void setBlocked(boolean isBlocked) {
        mIsBlocked = isBlocked;
    }

    /**
     * Runs the pending animation only after the first draw and, if sound was requested, only once
     * the sound is loaded. It stops the previous stream before playing again, so repeated starts
     * do not overlap.
     */
    private void startPendingAnimation() {
        if (mPendingAnimation != null && mDrawCalled) {
            if (!mPendingSoundAnimation || mAnimationSoundLoaded) {
                if (mPendingSoundAnimation) {
                    mAnimationSoundPool.stop(mAnimationStreamId);
                    mAnimationStreamId = mAnimationSoundPool.play(mAnimationSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                startAnimation(mPendingAnimation);
            }
        }
    }

    /**
     * Besides cancelling the animation, it stops the sound; stop is called only when the sample
     * loaded, since nothing can be playing otherwise.
     */
    @Override
    public void cancelAnimation() {
        if (mPendingAnimation != null) {
            mPendingAnimation.cancel();
            mPendingAnimation = null;
        }
        if (mAnimationSoundLoaded) {
            mAnimationSoundPool.stop(mAnimationStreamId);
        }
    }
}
