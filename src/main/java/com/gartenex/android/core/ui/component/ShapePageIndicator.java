/*
 * Draws one shape per ViewPager page, as a filled circle, a bordered circle or a rectangle, and
 * marks the current page with a second paint. The view registers itself as the pager's page change
 * listener, tracks the selected page and forwards each callback to an optional outside listener.
 * Sizes and colours come from style attributes, and placement comes from android:gravity.
 * onMeasure and onDraw size and place the row from the adapter's page count, and onDraw can add
 * lines out to the view's edges. setViewPager must bind a pager that already has an adapter.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.gartenex.android.R;

public class ShapePageIndicator extends View implements PageIndicator {

    /**
     * Values of the shapeType attribute; any other value draws no shape for the pages.
     */
    private static final int SHAPE_TYPE_CIRCLE = 0;
    private static final int SHAPE_TYPE_RECTANGLE = 1;
    private static final int SHAPE_TYPE_CIRCLE_BORDERED = 2;
    private float mCircleRadius;
    private float mHorizontalGap;
    private float mRectangleWidth;
    private float mRectangleHeight;
    private int mShapeType;

    private final Paint mIndicatorPaint = new Paint();
    private final Paint mActiveIndicatorPaint = new Paint();

    private ViewPager mViewPager;
    /**
     * Replaced by android:gravity when that attribute is given.
     */
    private int mGravity = Gravity.LEFT | Gravity.TOP;
    private int mCurrentItem;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mDrawLine;

    /**
     * Reused for every item in onDraw. After the loop it holds the last item's bounds, which the
     * right-hand line starts from.
     */
    private RectF mTempRectF = new RectF();

    public ShapePageIndicator(Context context) {
        super(context);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                R.style.ShapePageIndicator, R.styleable.ShapePageIndicator);
        applyStyle(attributes);
    }

    public ShapePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = attrs != null ?
                context.obtainStyledAttributes(attrs,
                        R.styleable.ShapePageIndicator, 0, R.style.ShapePageIndicator) : null;
        applyStyle(attributes);

        // A second read with a one-entry attribute array, so index 0 is android:gravity.
        attributes = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.gravity
        });

        mGravity = attributes.getInteger(0, mGravity);
        attributes.recycle();
    }

    public ShapePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = attrs != null ?
                context.obtainStyledAttributes(attrs,
                        R.styleable.ShapePageIndicator,
                        0,
                        (defStyle == 0) ? R.style.ShapePageIndicator : defStyle)
                : null;
        applyStyle(attributes);

        attributes = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.gravity
        });

        mGravity = attributes.getInteger(0, mGravity);
        attributes.recycle();
    }

    private void applyStyle(TypedArray attributes) {
        // Missing attributes keep the current field values.
        if (attributes != null) {
            mShapeType = attributes.getInt(R.styleable.ShapePageIndicator_shapeType, mShapeType);
            mCircleRadius = attributes.getDimension(R.styleable.ShapePageIndicator_circleRadius, mCircleRadius);
            mRectangleWidth = attributes.getDimension(R.styleable.ShapePageIndicator_rectangleWidth, mRectangleWidth);
            mRectangleHeight = attributes.getDimension(R.styleable.ShapePageIndicator_rectangleHeight, mRectangleHeight);
            mHorizontalGap = attributes.getDimension(R.styleable.ShapePageIndicator_horizontalGap, mHorizontalGap);
            mIndicatorPaint.setColor(attributes.getColor(R.styleable.ShapePageIndicator_indicatorColor, mIndicatorPaint.getColor()));
            mActiveIndicatorPaint.setColor(attributes.getColor(R.styleable.ShapePageIndicator_indicatorActiveColor, mActiveIndicatorPaint.getColor()));
            mDrawLine = attributes.getBoolean(R.styleable.ShapePageIndicator_drawLine, mDrawLine);
            attributes.recycle();
        }
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again does nothing; a different pager first detaches this
        // listener from the old one.
        if (mViewPager == viewPager) {
            return;
        }

        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }

        final PagerAdapter adapter = viewPager.getAdapter();

        // Measuring and drawing read the adapter's count, so a pager without an adapter is
        // rejected here.
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager hasn't been set with adapter");
        }

        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(this);

        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding comes first because setCurrentItem throws when no pager is bound.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // The indicator updates at once instead of waiting for onPageSelected.
        mCurrentItem = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection changes redraw the indicator; scroll callbacks are just forwarded.
        mCurrentItem = position;
        invalidate();

        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no pager or an empty adapter, nothing is drawn.
        final int count = mViewPager != null ? mViewPager.getAdapter().getCount() : 0;

        if (count == 0) {
            return;
        }

        // Both circle types use the diameter as the slot's width and height.
        final float rectOffsetX = isCircle() ? mCircleRadius * 2f : mRectangleWidth;
        final float rectOffsetY = isCircle() ? mCircleRadius * 2f : mRectangleHeight;
        // Example: radius 5 and gap 10 with 3 pages gives (10 + 10) * 3 - 10 = 50.
        final float width = ( rectOffsetX + mHorizontalGap) * (float) count - mHorizontalGap;

        final int hGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float startX;
        boolean stretch = false;
        switch (hGravity) {
            case Gravity.CENTER_HORIZONTAL:
                // Centring uses the whole view width and ignores padding.
                startX = (getWidth() - width) / 2f;
                break;

            case Gravity.LEFT:
                startX = getPaddingLeft();
                break;

            case Gravity.RIGHT:
                startX = getWidth() - getPaddingRight() - width;
                break;

            // FILL_HORIZONTAL starts at the left padding and widens every slot so the row fills
            // the padded width.
            case Gravity.FILL_HORIZONTAL:
                startX = getPaddingLeft();
                stretch = true;
                break;

            default:
                startX = getPaddingLeft();
                break;
        }

        final int vGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (vGravity) {
            case Gravity.CENTER_VERTICAL:
                mTempRectF.top = (int) (getHeight() - rectOffsetY) / 2;
                break;

            case Gravity.BOTTOM:
                mTempRectF.top =  getHeight() - getPaddingBottom() - rectOffsetY;
                break;

            case Gravity.TOP:
            default:
                // At the top, circles move down 2 px, matching the extra 2 px that the active
                // circle's radius and measureHeight allow for.
                mTempRectF.top = getPaddingTop() + (mShapeType == SHAPE_TYPE_RECTANGLE ? 0 : 2);
        }
        mTempRectF.bottom = mTempRectF.top + rectOffsetY;

        final float gap =  mHorizontalGap;
        // Stretched example: width 320, no padding, gap 10 and 4 pages give (320 - 30) / 4 = 72.5.
        // A circle keeps its radius and only its centre moves.
        final float itemWidth = stretch ? ((getWidth() - getPaddingLeft() - (count - 1) * mHorizontalGap - getPaddingRight()) / (float) count)
                : isCircle() ? mCircleRadius * 2f : mRectangleWidth;
        for (int i = 0; i < count; i++) {
            mTempRectF.left  = i * (itemWidth + gap) + startX;
            mTempRectF.right = mTempRectF.left + itemWidth;
            final Paint indicatorPaint = i == mCurrentItem ? mActiveIndicatorPaint : mIndicatorPaint;
            if (mShapeType == SHAPE_TYPE_CIRCLE) {
                canvas.drawCircle(
                        mTempRectF.centerX(),
                        mTempRectF.centerY(),
                        mCircleRadius + (i == mCurrentItem ? 2 : 0),
                        indicatorPaint);
            } else if (mShapeType == SHAPE_TYPE_CIRCLE_BORDERED) {
                // An inactive bordered page is an active-coloured disc of radius + 2 under an
                // inactive disc of radius - 2, which leaves a 4 px ring. The current page is a
                // solid active disc of radius + 2.
                if (i != mCurrentItem) {
                    canvas.drawCircle(
                            mTempRectF.centerX(),
                            mTempRectF.centerY(),
                            mCircleRadius + 2,
                            mActiveIndicatorPaint);
                    canvas.drawCircle(
                            mTempRectF.centerX(),
                            mTempRectF.centerY(),
                            mCircleRadius - 2,
                            mIndicatorPaint);
                } else {
                    canvas.drawCircle(
                            mTempRectF.centerX(),
                            mTempRectF.centerY(),
                            mCircleRadius + 2,
                            indicatorPaint);
                }
            } else if (mShapeType == SHAPE_TYPE_RECTANGLE) {
                canvas.drawRect(mTempRectF, indicatorPaint);
            }
        }



        // Both lines run at half the view height in the inactive colour, from the left edge to one
        // gap before the first slot and from one gap after the last slot to the right edge.
        if (mDrawLine) {
            Paint linePaint = new Paint(mIndicatorPaint);
            linePaint.setStrokeWidth(2);
            // left side
            canvas.drawLine(0, getHeight() >> 1, startX - mHorizontalGap, getHeight() >> 1, linePaint);
            // right side
            canvas.drawLine(mTempRectF.right + mHorizontalGap, getHeight() >> 1, getWidth(), getHeight() >> 1, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec)
        );
    }

    /** Plain and bordered circles share the circle's size and spacing. */
    private boolean isCircle() {
        return mShapeType == SHAPE_TYPE_CIRCLE || mShapeType == SHAPE_TYPE_CIRCLE_BORDERED;
    }

    private int measureWidth(int widthMeasureSpec) {

        // Without a pager or with an exact spec, the spec size is used as is.
        if (mViewPager == null || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return MeasureSpec.getSize(widthMeasureSpec);
        }

        final int count = mViewPager.getAdapter().getCount();
        if (isCircle()) {
            // The padded row width, resolved against the spec: radius 5, gap 10, 3 pages and no
            // padding give 50.
            return resolveSize(
                    (int) (getPaddingLeft() + (mCircleRadius * 2f + mHorizontalGap) * count - mHorizontalGap  + getPaddingRight()),
                    widthMeasureSpec
            );
        } else {
            return resolveSize(
                    (int) (getPaddingLeft() + (mRectangleWidth + mHorizontalGap) * count - mHorizontalGap  + getPaddingRight()),
                    widthMeasureSpec
            );
        }
    }

    private int measureHeight(int heightMeasureSpec) {

        if (mViewPager == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return MeasureSpec.getSize(heightMeasureSpec);
        }

        if (isCircle()) {
            // Circles reserve radius + 2 on each side so the enlarged active circle fits.
            return resolveSize(
                    (int) (getPaddingTop() + (mCircleRadius + 2) * 2f + getPaddingBottom()),
                    heightMeasureSpec
            );
        } else {
            return resolveSize(
                    (int) (getPaddingTop() + mRectangleHeight  + getPaddingBottom()),
                    heightMeasureSpec
            );
        }
    }

}
