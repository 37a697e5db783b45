/*
 * Draws a circular progress indicator: a filled pie sector over a background disc, then an inner
 * disc that can hold a centred bitmap and a text label. Style attributes set the paints and sizes
 * once at construction. onSizeChanged derives the outer and inner circle bounds from the padded
 * area, and onDraw paints from those bounds and the current progress. Progress can be set directly
 * or animated between two values by a nested Animation that calls setProgress on each frame. An
 * animation requested before the first draw is held and then started from onDraw.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.util.FontManager;

public class ProgressWheel extends View {

    /**
     * The outer circle is the largest centred square in the padded area, and the inner one is
     * inset from it by the bar width; onSizeChanged sets both and onDraw reads them.
     */
    protected final RectF mOuterCircleBounds = new RectF();
    protected final RectF mInnerCircleBounds = new RectF();

    protected final Paint mProgressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mProgressBarBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mImagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected float mProgressBarWidth;
    protected float mMaxWidth;

    /**
     * A progress of -1 selects the indeterminate drawing in onDraw; any other value maps to a
     * sweep of mProgress / mMaxProgress of the full circle.
     */
    protected int mProgress;
    protected int mMaxProgress;

    protected String mText;
    protected boolean mShowProgressText;
    protected float mTextDescend;

    /**
     * Set by setAnimatedProgress. It is started at once if the view has already drawn
     * (mDrawCalled), otherwise on the first onDraw.
     */
    private Animation mPendingAnimation;
    protected Bitmap mImage;
    private boolean mDrawCalled;

    public ProgressWheel(Context context) {
        super(context);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                R.style.ProgressWheel, R.styleable.ProgressWheel);
        applyStyle(attributes);
    }

    /**
     * A style of -1 selects the default ProgressWheel style.
     */
    public ProgressWheel(Context context, int style) {
        super(context);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                ((style == -1) ? R.style.ProgressWheel : style), R.styleable.ProgressWheel);
        applyStyle(attributes);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no attribute set, applyStyle gets null and every field keeps its Java default
        // (zero, false or the Paint's own default).
        final TypedArray attributes = attrs != null ?
                context.obtainStyledAttributes(attrs,
                        R.styleable.ProgressWheel, 0, R.style.ProgressWheel) : null;
        applyStyle(attributes);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        // A defStyle of 0 falls back to the default ProgressWheel style resource.
        super(context, attrs, defStyle);
        final TypedArray attributes = attrs != null ?
                context.obtainStyledAttributes(attrs,
                        R.styleable.ProgressWheel,
                        0,
                        (defStyle == 0) ? R.style.ProgressWheel : defStyle)
                : null;
        applyStyle(attributes);
    }

    /**
     * Called once from each constructor. It resets progress, gives every paint a fill style,
     * copies the style attributes into fields and paints, recycles the array and finally sets the
     * text typeface.
     */
    private void applyStyle(TypedArray attributes) {
        mProgress = 0;

        mProgressBarPaint.setStyle(Paint.Style.FILL);
        mProgressBarBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStyle(Paint.Style.FILL);

        // These stay -1 for FontManager when there is no attribute array or the typeface and
        // textStyle attributes are absent.
        int fontFamily = -1;
        int fontStyle = -1;
        if (attributes != null) {
            // Each read falls back to the current field value, so a missing attribute keeps the
            // Java default.
            mProgressBarWidth = attributes.getDimension(R.styleable.ProgressWheel_progressBarWidth, mProgressBarWidth);

            mProgressBarPaint.setColor(
                    attributes.getColor(R.styleable.ProgressWheel_progressBarColor, mProgressBarPaint.getColor()));
            mProgressBarBackgroundPaint.setColor(
                    attributes.getColor(R.styleable.ProgressWheel_progressBarBackgroundColor, mProgressBarBackgroundPaint.getColor()));
            mBackgroundPaint.setColor(
                    attributes.getColor(R.styleable.ProgressWheel_backgroundColor, mBackgroundPaint.getColor()));

            mMaxWidth = attributes.getDimension(R.styleable.ProgressWheel_maxWidth, mMaxWidth);
            mMaxProgress = attributes.getInteger(R.styleable.ProgressWheel_maxProgress, mMaxProgress);
            mShowProgressText = attributes.getBoolean(R.styleable.ProgressWheel_showProgressText, mShowProgressText);

            mTextPaint.setTextSize(
                attributes.getDimension(
                    R.styleable.ProgressWheel_textSize,
                    mTextPaint.getTextSize()
                )
            );

            mTextPaint.setColor(
                    attributes.getColor(R.styleable.ProgressWheel_textColor, mTextPaint.getColor()));

            fontFamily = attributes.getInt(R.styleable.ProgressWheel_typeface, -1);
            fontStyle = attributes.getInt(R.styleable.ProgressWheel_textStyle, -1);
            mTextDescend = attributes.getFloat(R.styleable.ProgressWheel_textDescend, 0);
            // The array is recycled here, so it must not be read after applyStyle returns.
            attributes.recycle();
        }

        mTextPaint.setTypeface(FontManager.getTypeFace(getContext(), fontFamily, fontStyle));

        mImagePaint.setDither(true);
        mImagePaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);

        // When the size is unchanged the bounds computed earlier still hold, so nothing is
        // recomputed.
        if (w == oldwidth && h == oldheight) {
            return;
        }

        final int pwidth = w - this.getPaddingLeft() - this.getPaddingRight();
        final int pheight = h - this.getPaddingTop() - this.getPaddingBottom();

        final float halfwidth = pwidth / 2F;
        final float halfheight = pheight / 2F;

        // Example: a 200x120 content area with no padding gives halfwidth 100, halfheight 60 and
        // dimen 60, so the outer square spans 40 to 160 across and 0 to 120 down.
        final float dimen = Math.min(halfwidth, halfheight);

        mOuterCircleBounds.left = this.getPaddingLeft() + halfwidth - dimen;
        mOuterCircleBounds.top = this.getPaddingTop() + halfheight - dimen;
        mOuterCircleBounds.right = mOuterCircleBounds.left + dimen * 2F;
        mOuterCircleBounds.bottom = mOuterCircleBounds.top + dimen * 2F;

        // The inset is capped at the radius so the inner bounds can never invert; radius 60 with a
        // bar width of 10 leaves an inner radius of 50.
        final float innerDimen = Math.min(mProgressBarWidth, dimen);

        mInnerCircleBounds.left = mOuterCircleBounds.left + innerDimen;
        mInnerCircleBounds.top = mOuterCircleBounds.top + innerDimen;
        mInnerCircleBounds.right = mOuterCircleBounds.right - innerDimen;
        mInnerCircleBounds.bottom = mOuterCircleBounds.bottom - innerDimen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's mode picks the branch. The height is resolved from the same
        // width-derived size, which makes the view square when the height allows it.
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST: {
                int dimWidth = MeasureSpec.getSize(widthMeasureSpec);

                // A maxWidth of 0 means no cap.
                if (mMaxWidth != 0F) {
                    dimWidth = (int) Math.min(dimWidth, mMaxWidth);
                }

                setMeasuredDimension(
                        resolveSize(dimWidth, widthMeasureSpec),
                        resolveSize(dimWidth, heightMeasureSpec)
                );
                break;
            }

            case MeasureSpec.UNSPECIFIED: {
                // With no constraint the size is the larger of the bar's full diameter (twice its
                // width) and maxWidth.
                final int dimWidth = Math.max((int) (mProgressBarWidth * 2F), (int) mMaxWidth);
                setMeasuredDimension(dimWidth, dimWidth);
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sweep in degrees: progress 25 of 100 gives 90.
        final int progressAngle = (int) (mProgress * 360F / mMaxProgress);
        // For -1 the whole disc gets the bar background, plus a 2-degree tick at 12 o'clock in the
        // text colour.
        if (mProgress == -1) {
            canvas.drawArc(mOuterCircleBounds, 0, 360, true, mProgressBarBackgroundPaint);
            canvas.drawArc(mOuterCircleBounds, -89, 2, true, mTextPaint);
        } else {
            // The background sweeps a full 360 degrees starting where progress ends. The progress
            // sector then runs clockwise from -90 (12 o'clock) and paints over it.
            canvas.drawArc(mOuterCircleBounds, progressAngle - 90, 360, true, mProgressBarBackgroundPaint);
            canvas.drawArc(mOuterCircleBounds, -90, progressAngle, true, mProgressBarPaint);
        }
        // The inner disc in the background colour covers the sectors' centres, so only a ring as
        // wide as the bar stays visible.
        canvas.drawArc(mInnerCircleBounds, 360, 360, false, mBackgroundPaint);

        if (mImage != null) {

            // Centres the bitmap in the inner circle at its natural size, without scaling it.
            final float left = mInnerCircleBounds.left + (mInnerCircleBounds.width() - mImage.getWidth()) / 2F;
            final float right = mInnerCircleBounds.top + (mInnerCircleBounds.height() - mImage.getHeight()) / 2F;

            canvas.drawBitmap(mImage, left, right, mImagePaint);
        }

        String text;
        if (mShowProgressText) {

            // Negative progress is shown as 0%; 50 of 200 gives "25%".
            final int prognress = (int) ((mProgress < 0 ? 0 : mProgress) * 100F / mMaxProgress);

            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(prognress).append("%");

            text = stringBuilder.toString();

        } else {
            // Without the percentage, the caller's text is used, and nothing is drawn when it is
            // null or empty.
            text = mText;
        }

        if (!TextUtils.isEmpty(text)) {
            final float width = mTextPaint.measureText(text);
            // Horizontal centring uses the measured width. Vertical centring subtracts descent and
            // the negative ascent, so the glyph box sits in the middle of the inner circle.
            canvas.drawText(
                    text,
                    mInnerCircleBounds.left + (mInnerCircleBounds.width() - width) / 2F,
                    mInnerCircleBounds.top + (mInnerCircleBounds.height() - mTextPaint.descent() - mTextPaint.ascent()) / 2F,
                    mTextPaint
            );
        }

        // Starts an animation queued before the first draw. mDrawCalled then stays true, so later
        // setAnimatedProgress calls start their animations directly.
        if (!mDrawCalled && mPendingAnimation != null) {
            startAnimation(mPendingAnimation);
        }
        mDrawCalled = true;
    }

    /**
     * Any integer is stored unclamped, and -1 switches to the indeterminate drawing.
     */
    public void setProgress(int n) {
        mProgress = n;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setMaxProgress(int n) {
        mMaxProgress = n;
        invalidate();
    }

    /**
     * Building the animation already sets the wheel's progress to the pair's first value.
     */
    public Animation getProgressAnimation(Pair<Integer, Integer> progress) {
        return new ProgressAnimation(this, progress);
    }

    /**
     * The pair holds start and end progress. Cancelling a stored animation sets progress to that
     * animation's end value, and a new animation's constructor then resets it to the new start. No
     * animation is made when the end value is 0 or less.
     */
    public void setAnimatedProgress(Pair<Integer, Integer> progress) {
        mProgress = progress.first;
        if (mPendingAnimation != null) {
            mPendingAnimation.cancel();
            mPendingAnimation = null;
        }

        if (progress.second > 0) {
            mPendingAnimation = getProgressAnimation(progress);
        }
        if (mDrawCalled && mPendingAnimation != null) {
            startAnimation(mPendingAnimation);
        }
    }

    /**
     * Unlike setProgress this does not invalidate, so the new text appears on the next redraw; the
     * same holds for setImage and setShowProgressText.
     */
    public void setText(String n) {
        mText = n;
    }

    public void setImage(Bitmap n) {
        mImage = n;
    }

    public void setShowProgressText(boolean isShow) {
        mShowProgressText = isShow;
    }

    /**
     * Cancelling sets progress to the animation's end value.
     */
    public void cancelAnimation() {
        if (mPendingAnimation != null) {
            mPendingAnimation.cancel();
            mPendingAnimation = null;
        }
    }

    /**
     * Moves progress linearly from the pair's first to its second value over the Animation's
     * timing. It drives the wheel through setProgress instead of through the Transformation.
     */
    private final static class ProgressAnimation extends Animation {

        private final ProgressWheel mProgressWheel;
        /**
         * Set by cancel so frames delivered afterwards can't overwrite the end value; reset clears
         * it.
         */
        private boolean mCanceled;

        private final Pair<Integer, Integer> mValues;

        private ProgressAnimation(ProgressWheel progressWheel, Pair<Integer, Integer> values) {
            super();
            mProgressWheel = progressWheel;
            mValues = values;
            mProgressWheel.setProgress(mValues.first);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (!mCanceled) {
                // Example: from 20 to 80 at interpolated time 0.5 gives 50.
                mProgressWheel.setProgress(
                    (int) (mValues.first + (mValues.second - mValues.first) * interpolatedTime)
                );
            }
        }

        @Override
        public void reset() {
            super.reset();
            mCanceled = false;
            mProgressWheel.setProgress(mValues.first);
        }

        @Override
        public void cancel() {
            super.cancel();
            mCanceled = true;
            mProgressWheel.setProgress(mValues.second);
        }
    }

}
