package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.util.FontManager;

import java.util.LinkedList;

/**
 * Visual representation of training progress.
 * 
 * Used styleable attributes are as follows:
 * {@code animationDuration}, {@code currentProgressMarkWidth}, {@code maxWidth},
 * {@code minWidth}, {@code previousProgressMarkWidth}, {@code scalePoint1Color},
 * {@code scalePoint1Distribution}, {@code scalePoint2Color},
 * {@code scalePoint2Distribution}, {@code scalePoint3Color},
 * {@code scalePoint3Distribution}, {@code scalePoint4Color},
 * {@code scalePoint4Distribution}, {@code scalePoint5Color},
 * {@code scalePoint5Distribution}, {@code scalePointWidth}, {@code progressColor}, {@code progressMarkEdgeColor},
 * {@code progressMarkFillColor}, {@code progressFillColor}, {@code progressWidth},
 * {@code progressEdgeWidth}, {@code progressEdgeColor}, {@code progressMarkEdgeWidth},
 * {@code maxProgress}, {@code sweepDegree}, {@code arrowImageSrc}
 *, {@code progressPercentageFontSize}, {@code progressPercentageFontColor}, {@code progressPercentageFontTypeface}
 * and {@code progressPercentageFontStyle}.
 */
public class TrainingProgressOverviewBar extends View {

	
    /**
     * The duration of each progress mark fade animation. 
     */
    private static final int FADE_ANIMATION_DURATION = 200;

    /** The paint for the first scale point */
    private final Paint mScalePoint1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint for the second scale point */
    private final Paint mScalePoint2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint for the third scale point */
    private final Paint mScalePoint3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint for the fourth scale point */
    private final Paint mScalePoint4Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint for the fifth scale point */
    private final Paint mScalePoint5Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** Defines the percentage of the first color of the scale */
    private float mScalePoint1Distribution;

    /** Defines the percentage of the second color of the scale */
    private float mScalePoint2Distribution;

    /** Defines the percentage of the third color of the scale */
    private float mScalePoint3Distribution;

    /** Defines the percentage of the fourth color of the scale */
    private float mScalePoint4Distribution;

    /** Defines the percentage of the last color of the scale */
    private float mScalePoint5Distribution;
    
    /** The width of the scale points */
    private float mScalePointWidth;
    
    /** The maximum allowed width of the arangement */
    private float mMaxWidth = 0;

    /** The minimum allowed width of the arangement */
    private float mMinWidth = 0;
    
    /** The width of the progress arc */
    private float mProgressWidth = 0;
    
    /** The progress fill paint */
    private final Paint mProgressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** The progress edge paint */
    private final Paint mProgressEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** The width of the progress edge */
    private float mProgressEdgeWidth = 0;

    /** The progress paint */
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** The text paint */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The view rect */
    private final RectF mViewRect = new RectF();

    /** The progress view rect, which is smaller than the regular view rect and is used for drawing the progress */
    private final RectF mProgressViewRect = new RectF();
    
    /** The rectangle for the progress arc edge */
    private final RectF mProgressEdgeViewRect = new RectF();
    
    /** The progress value at which the current progress mark is drawn **/
    private int mProgressMark;
    
    /** The previous progress value, or -1 if there is none */
    private int mPreviousProgress = -1;
    
    /** The current progress */
    private volatile int mProgress;
    
    /** The maximum progress */
    private int mMaxProgress = 1;
    
    /** Animation time in milliseconds */
    private int mAnimationDuration;
    
    /** The arrow image */
    private Bitmap mArrowBitmap;
    
    /** The paint used to draw the arrow image */
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** The matrix used to draw the arrow */
    final Matrix mArrowTransformation = new Matrix();
    
    /** The arrow rectangle */
    private final RectF mArrowViewRect = new RectF();
    
    /** Indicates whether or not we should draw the progress arc and its arrow **/
    private boolean mDrawProgressBar;
    
    /** The width of the previous progress mark **/
    private float mPreviousProgressMarkWidth;
    
    /** The progress mark filling paint */
    private final Paint mProgressMarkFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** The width of the current progress mark **/
    private float mCurrentProgressMarkWidth;
    
    /** The progress mark edge width **/
    private float mProgressMarkEdgeWidth;
    
    /** The progress mark edge paint */
    private final Paint mProgressMarkEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** Indicates whether or not to show the progress percentage text */
    private boolean mShowProgressPercentageText = true;
    
    /** Shown text rect **/
    private RectF mTextRect = new RectF();   
    
    /** Flag indicating whether or not we are waiting for the progress animation to finish */
    private boolean mWaitForAnimation;
    
    /** Holds the progress percentage */
    private volatile int mProgressPercentage;
    
    /** The angle left out of the scale circle */
    private int mScaleSweepDegree;

	public TrainingProgressOverviewBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = null;
		if (attrs != null) {
            // When defStyle is 0, R.style.TrainingProgressOverviewBar is used as the default style
            // resource.
            ta = context.obtainStyledAttributes(attrs, R.styleable.TrainingProgressOverviewBar, 0, defStyle == 0 ? R.style.TrainingProgressOverviewBar
                        : defStyle);
		}
		// With null attrs nothing is read: the styled fields keep their initial values and
		// mArrowBitmap stays null.
		applyStyle(ta);		
	}
	

    /**
     * Constructor. This version is only needed if you will be instantiating the object manually (not from a layout
     * XML file).
     * 
     */
	public TrainingProgressOverviewBar(Context context, int resource) {
	        super(context);
	        Theme theme = context.getTheme();
	        // A resource of -1 selects the default style.
	        int resolvedResource = resource == -1 ? R.style.TrainingProgressOverviewBar
	                : resource;
	        TypedArray ta = theme.obtainStyledAttributes(resolvedResource, R.styleable.TrainingProgressOverviewBar);
	        applyStyle(ta);
	}
	

    /**
     * Constructor. This version is only needed if you will be instantiating the object manually (not from a layout
     * XML file)
     */
	public TrainingProgressOverviewBar(Context context) {
		super(context);
		Theme theme = context.getTheme();
		TypedArray ta = theme.obtainStyledAttributes(R.style.TrainingProgressOverviewBar, R.styleable.TrainingProgressOverviewBar);
		applyStyle(ta);
    }
	
	
    /**
     * Constructor that is called when inflating a view from XML. This is called when a view is being constructed from
     * an XML file, supplying attributes that were specified in the XML file. The default style is
     * {@code R.style.TrainingProgressOverviewBar}.
     * 
     */
	public TrainingProgressOverviewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = null;
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.TrainingProgressOverviewBar, 0, R.style.TrainingProgressOverviewBar);
        }
        applyStyle(ta);
	}
	
	
	private void applyStyle(TypedArray ta){
		int progressNormalTypeface = -1;
		int progressNormalTypefaceStyle = -1;
        if (ta != null) {
    	  this.mScalePoint1Paint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_scalePoint1Color, 0));
    	  this.mScalePoint2Paint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_scalePoint2Color, 0));
    	  this.mScalePoint3Paint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_scalePoint3Color, 0));
    	  this.mScalePoint4Paint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_scalePoint4Color, 0));
    	  this.mScalePoint5Paint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_scalePoint5Color, 0));
    	  this.mScaleSweepDegree = ta.getInt(R.styleable.TrainingProgressOverviewBar_sweepDegree, 0);
    	  this.mScalePoint1Distribution = ta.getFloat(R.styleable.TrainingProgressOverviewBar_scalePoint1Distribution, 0);
    	  this.mScalePoint2Distribution = ta.getFloat(R.styleable.TrainingProgressOverviewBar_scalePoint2Distribution, 0);
    	  this.mScalePoint3Distribution = ta.getFloat(R.styleable.TrainingProgressOverviewBar_scalePoint3Distribution, 0);
    	  this.mScalePoint4Distribution = ta.getFloat(R.styleable.TrainingProgressOverviewBar_scalePoint4Distribution, 0);
    	  this.mScalePoint5Distribution = ta.getFloat(R.styleable.TrainingProgressOverviewBar_scalePoint5Distribution, 0);
    	  this.mScalePointWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_scalePointWidth, 0);
    	  this.mMaxWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_maxWidth, 0);
    	  this.mMinWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_minWidth, 0);
    	  // Defaults to 1 so the angle divisions in onDraw stay valid when the attribute is
    	  // absent.
    	  this.mMaxProgress = ta.getInt(R.styleable.TrainingProgressOverviewBar_maxProgress, 1);
    	  this.mProgressWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_progressWidth, 0);
    	  this.mProgressEdgePaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressEdgeColor, 0));
    	  this.mProgressEdgeWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_progressEdgeWidth, 0);
    	  this.mProgressFillPaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressFillColor, 0));
    	  this.mProgressPaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressColor, 0));
    	  this.mAnimationDuration = ta.getInt(R.styleable.TrainingProgressOverviewBar_animationDuration, 0);
    	  // arrowImageSrc must reference a bitmap drawable, or the cast fails.
    	  this.mArrowBitmap = ((BitmapDrawable)this.getResources().getDrawable(ta.getResourceId(R.styleable.TrainingProgressOverviewBar_arrowImageSrc, 0))).getBitmap();
    	  this.mPreviousProgressMarkWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_previousProgressMarkWidth, 0);
    	  this.mProgressMarkEdgeWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_progressMarkEdgeWidth, 0);
    	  this.mCurrentProgressMarkWidth = ta.getDimension(R.styleable.TrainingProgressOverviewBar_currentProgressMarkWidth, 0);
          this.mProgressMarkEdgePaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressMarkEdgeColor, 0));
          this.mProgressMarkFillPaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressMarkFillColor, 0));
          // The text size and colour fall back to the paint's current values when they are not
          // styled.
          this.mTextPaint.setTextSize(ta.getDimension(R.styleable.TrainingProgressOverviewBar_progressPercentageFontSize, this.mTextPaint.getTextSize()));
          this.mTextPaint.setColor(ta.getColor(R.styleable.TrainingProgressOverviewBar_progressPercentageFontColor, this.mTextPaint.getColor()));
          // -1 means the attribute is absent and is passed on to FontManager unchanged.
          progressNormalTypeface = ta.getInt(R.styleable.TrainingProgressOverviewBar_progressPercentageFontTypeface, -1);
          progressNormalTypefaceStyle = ta.getInt(R.styleable.TrainingProgressOverviewBar_progressPercentageFontStyle, -1);
          // Recycled only after the last attribute is read.
          ta.recycle();
        }
        // Runs even with no styled attributes, using -1 for both typeface and style.
        this.mTextPaint.setTypeface(FontManager.getTypeFace(getContext(), progressNormalTypeface, progressNormalTypefaceStyle));
        
        mScalePoint1Paint.setStyle(Style.STROKE);
        mScalePoint1Paint.setStrokeWidth(mScalePointWidth);
        
        mScalePoint2Paint.setStyle(Style.STROKE);
        mScalePoint2Paint.setStrokeWidth(mScalePointWidth);

        mScalePoint3Paint.setStyle(Style.STROKE);
        mScalePoint3Paint.setStrokeWidth(mScalePointWidth);
        
        mScalePoint4Paint.setStyle(Style.STROKE);
        mScalePoint4Paint.setStrokeWidth(mScalePointWidth);

        mScalePoint5Paint.setStyle(Style.STROKE);
        mScalePoint5Paint.setStrokeWidth(mScalePointWidth);
        
        mProgressFillPaint.setStyle(Style.STROKE);
        mProgressFillPaint.setStrokeWidth(mProgressWidth);
        
        mProgressPaint.setStyle(Style.STROKE);
        mProgressPaint.setStrokeWidth(mProgressWidth);
        
        mProgressEdgePaint.setStyle(Style.STROKE);
        mProgressEdgePaint.setStrokeWidth(mProgressEdgeWidth);
        
        mProgressMarkEdgePaint.setStyle(Style.STROKE);
        mProgressMarkEdgePaint.setStrokeWidth(mProgressMarkEdgeWidth);

        // The marks are filled discs, and their edges are drawn as separate stroked circles.
        mProgressMarkFillPaint.setStyle(Style.FILL);
        
        mArrowPaint.setFilterBitmap(true);
        mArrowPaint.setDither(true);
	}

    /**
     * Measure the view and its content to determine the measured width and the measured height. This method is invoked
     * by measure(int, int) and should be overridden by subclasses to provide accurate and efficient measurement of
     * their contents.
     * 
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int resolvedWidth;
        int resolvedHeight;
        
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        
        // Takes the offered width, capped by maxWidth when that is non-zero. The height is then
        // derived from the width rather than chosen freely.
        if (widthSpecMode == View.MeasureSpec.EXACTLY || widthSpecMode == View.MeasureSpec.AT_MOST) {
            resolvedWidth = MeasureSpec.getSize(widthMeasureSpec);
            
            if (mMaxWidth != 0) {
                resolvedWidth = (int) Math.min(resolvedWidth, mMaxWidth);
            }
            
            // The width is resolved against the height spec, so a smaller height limit also
            // shrinks the derived height.
            int resolvedSize = View.resolveSize(resolvedWidth, heightMeasureSpec);
            // Trims the part of the circle below the chord that closes the gap. With size 200 and
            // sweepDegree 90: 200 - 100 * (1 - cos 45°) ≈ 170.7, so the height is 170. The sweep
            // is halved in integer arithmetic, so an odd value loses half a degree.
            resolvedHeight = (int) (resolvedSize - resolvedSize / 2 * (1 - (Math.cos(Math.toRadians(mScaleSweepDegree / 2)))));
            setMeasuredDimension(View.resolveSize(resolvedWidth, widthMeasureSpec), resolvedHeight);
        } else {
            // With UNSPECIFIED, the width is the larger of twice minWidth and maxWidth. If both
            // are 0 the view measures 0 wide.
            resolvedWidth = (int) Math.max(mMinWidth * 2, mMaxWidth);
            double width = resolvedWidth / 2;
            double height = (resolvedWidth - (width - Math.cos(Math.toRadians(mScaleSweepDegree / 2)) * width));
            
            setMeasuredDimension(resolvedWidth, (int) height);
        }
        
	}

    /**
     * This is called during layout when the size of this view has changed. If you were just added to the view hierarchy,
     * you're called with the old values of 0.
     * 
     */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
        // Nothing to recompute when the size is unchanged.
        if (w == oldw && h == oldh) {
           return;
        }

        int workingWidth = w - getPaddingLeft() - getPaddingRight();
        // The height is taken from w, not h, so every drawing rectangle is square and the scale is
        // a true circle; the measured height is shorter than the width, so the bottom of that
        // circle falls outside the view.
        int workingHeight = w - getPaddingTop() - getPaddingBottom();

        // Strokes are centred on their path, so insetting by half the scale width keeps the outer
        // edge of the scale inside the padding.
        mViewRect.left = getPaddingLeft() + mScalePointWidth/2;
        mViewRect.top = getPaddingTop() + mScalePointWidth/2;
        mViewRect.right = mViewRect.left + workingWidth - mScalePointWidth;
        mViewRect.bottom = mViewRect.top + workingHeight - mScalePointWidth;
        
        // Places the progress stroke directly inside the inner edge of the scale stroke.
        mProgressViewRect.left = mViewRect.left + mScalePointWidth/2 + mProgressWidth/2;
        mProgressViewRect.top = mViewRect.top + mScalePointWidth/2 + mProgressWidth/2;
        mProgressViewRect.right = mViewRect.right - mScalePointWidth/2 - mProgressWidth/2;
        mProgressViewRect.bottom = mViewRect.bottom - mScalePointWidth/2 - mProgressWidth/2;
        
        // Places the edge stroke directly inside the inner edge of the progress stroke.
        mProgressEdgeViewRect.left = mProgressViewRect.left + mProgressWidth/2 + mProgressEdgeWidth/2;
        mProgressEdgeViewRect.top = mProgressViewRect.top + mProgressWidth/2 + mProgressEdgeWidth/2;
        mProgressEdgeViewRect.right = mProgressViewRect.right - mProgressWidth/2 - mProgressEdgeWidth/2;
        mProgressEdgeViewRect.bottom = mProgressViewRect.bottom - mProgressWidth/2 - mProgressEdgeWidth/2;
        
        mArrowViewRect.left = getPaddingLeft();
        mArrowViewRect.top = getPaddingTop();
        mArrowViewRect.right = mViewRect.left + workingWidth;
        mArrowViewRect.bottom = mViewRect.top + workingHeight;
		
        mTextRect.left = getPaddingLeft() + mScalePointWidth;
        mTextRect.top = getPaddingTop() + mScalePointWidth;
        mTextRect.right = w - getPaddingRight() - mScalePointWidth;
        mTextRect.bottom = h - getPaddingBottom() - mScalePointWidth;
	}

    /**
     * Draws the scale, the progress, the progress marks and the percentage text.
     * 
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        int degrees = 360 - mScaleSweepDegree;
        // Canvas angles run clockwise from three o'clock, so 90 is straight down; adding half the
        // gap centres the gap at the bottom. With sweepDegree 90, degrees is 270 and the scale
        // starts at 135.
        float startAngleOffset = 90 + ((mScaleSweepDegree) / 2);
        // Each of the first four segments is drawn 1 degree short, and the next one starts 1
        // degree later, leaving a 1-degree gap between colours. With degrees 270 and a
        // distribution of 0.2, this segment sweeps 53 degrees. The five distributions must add up
        // to 1 for the scale to end exactly at the gap.
        float point1Sweep = degrees * mScalePoint1Distribution - 1f;
        float point1StartAngle = startAngleOffset;
        float point2StartAngle = startAngleOffset + point1Sweep + 1f;
        float point2Sweep = degrees * mScalePoint2Distribution - 1f;
        float point3StartAngle = point2StartAngle + point2Sweep + 1f;
        float point3Sweep = degrees * mScalePoint3Distribution - 1f;
        float point4StartAngle = point3StartAngle + point3Sweep + 1f;
        float point4Sweep = degrees * mScalePoint4Distribution - 1f;
        float point5StartAngle = point4StartAngle + point4Sweep + 1f;
        float point5Sweep = degrees * mScalePoint5Distribution;

        canvas.drawArc(mViewRect, point1StartAngle, point1Sweep, false, mScalePoint1Paint);
        canvas.drawArc(mViewRect, point2StartAngle, point2Sweep, false, mScalePoint2Paint);
        canvas.drawArc(mViewRect, point3StartAngle, point3Sweep, false, mScalePoint3Paint);
        canvas.drawArc(mViewRect, point4StartAngle, point4Sweep, false, mScalePoint4Paint);
        canvas.drawArc(mViewRect, point5StartAngle, point5Sweep, false, mScalePoint5Paint);
        canvas.drawArc(mProgressViewRect, startAngleOffset, degrees, false, mProgressFillPaint);
        canvas.drawArc(mProgressEdgeViewRect, startAngleOffset, degrees, false, mProgressEdgePaint);
        
        // Draw the progress and the view port mark
        float startAngle = 0;
        float sweepAngle = 0;
        
        if (mPreviousProgress == -1) {
        	// Integer arithmetic: degrees * mProgressMark / mMaxProgress is truncated before it
        	// becomes a float. The -90 here, together with the negated cos and sin below, places
        	// the point at angle + 180, which is the arc start for a mark of 0.
        	startAngle = (mScaleSweepDegree/2 + (degrees * mProgressMark / mMaxProgress) - 90);
        	
        	  // The radius is half of mProgressViewRect, so the mark sits on the centre line of
        	  // the progress stroke. Both rectangles are inset evenly on all sides, so they share
        	  // mViewRect's centre.
        	  double x = (mViewRect.centerX() - Math.cos(Math.toRadians(startAngle)) * (mProgressViewRect.width() / 2));
        	  double y = mViewRect.centerY() - Math.sin(Math.toRadians(startAngle)) * (mProgressViewRect.width() / 2);
        	  
      	        // Draw the view port mark
              float lineX = (float) x;
              float lineY = (float) y;
              canvas.drawCircle(lineX, lineY, mCurrentProgressMarkWidth / 2, mProgressMarkFillPaint); 
             
              // Draw the edge around the mark circle
              canvas.drawCircle(lineX, lineY, mCurrentProgressMarkWidth / 2 + mProgressMarkEdgeWidth / 2, mProgressMarkEdgePaint);

        } else {
        	// This angle uses the drawArc convention (+90), so positions on the circle derived
        	// from it subtract 180 before the negated cos and sin are applied.
        	startAngle = (degrees * mPreviousProgress / mMaxProgress) + (mScaleSweepDegree/2) + 90;
        	// mMaxProgress must not be 0, because this integer division would throw. A negative
        	// gain gives a negative sweep.
        	sweepAngle = (degrees * (mProgress - mPreviousProgress) / mMaxProgress);

        	// The arrow and arc are drawn only while the bar is enabled and the progress has
        	// grown.
        	if (mDrawProgressBar && mProgress > mPreviousProgress) {
        		// Where should the tip of the arrow go?
        		float angleAdjust = (float)Math.toDegrees(Math.asin(mArrowBitmap.getHeight() / mProgressViewRect.width())) / 2;
        		float arrowAngle = startAngle + sweepAngle - 180 - angleAdjust;
        	    double x = (mViewRect.centerX() - Math.cos(Math.toRadians(arrowAngle)) * (mProgressViewRect.width() / 2));
        	    double y = mViewRect.centerY() - Math.sin(Math.toRadians(arrowAngle)) * (mProgressViewRect.width() / 2);
  
        	    	// Rotate and draw arrow
        	    	mArrowTransformation.reset();
    	    	    // Rotating about the bitmap's own centre must come before the translation.
    	    	    // Reversing the order would rotate around the wrong point.
    	    	    mArrowTransformation.postRotate(arrowAngle, (mArrowBitmap.getWidth() / 2), (mArrowBitmap.getHeight() / 2));
    	    	    mArrowTransformation.postTranslate(((float) x - (mArrowBitmap.getWidth() / 2)), ((float) y - (mArrowBitmap.getHeight() / 2)));
    	    	    
        	    	// Draw the progress
        	    	canvas.drawArc(mProgressViewRect, startAngle, sweepAngle - angleAdjust, false, mProgressPaint);
        	    	
	    	    	// Draw the arrow
	    	    	canvas.drawBitmap(mArrowBitmap, mArrowTransformation, mArrowPaint);
        	}
        	
        	int piece = 0;
        	
        	// Shift the previous progress mark back by 3 degrees when the progress gain is small
        	if ((mProgress - mPreviousProgress) > 3) {
        		piece = 0;
        	} else {
        		piece = 3;	
        	}

    	    // The 180 converts the drawArc angle into this negated-cos form, and piece moves the
    	    // mark further back.
    	    double x = (mViewRect.centerX() - Math.cos(Math.toRadians(startAngle - 180 - piece)) * (mProgressViewRect.width() / 2));
    	    double y = mViewRect.centerY() - Math.sin(Math.toRadians(startAngle - 180 - piece)) * (mProgressViewRect.width() / 2);
      	        // Draw the view port mark
              float lineX = (float) x;
              float lineY = (float) y;
              canvas.drawCircle(lineX, lineY, mPreviousProgressMarkWidth / 2, mProgressMarkFillPaint); 
             
              // Draw the edge around the mark circle
              canvas.drawCircle(lineX, lineY, mPreviousProgressMarkWidth / 2 + mProgressMarkEdgeWidth / 2, mProgressMarkEdgePaint);
        }
        	
        if (mShowProgressPercentageText) {
            // A negative percentage, or waiting for the animation, shows +0%.
            String progressPercentageText = "+" + ((mProgressPercentage >= 0 && !mWaitForAnimation) ? mProgressPercentage : 0) + "%";
            float textWidth = this.mTextPaint.measureText(progressPercentageText);
            // The ascent is negative, so this centres the text box. Dividing by 1.7 instead of 2
            // lowers the baseline: with a height of 200, ascent 30 and descent 8, the result is
            // about 130.6 rather than 111.
            canvas.drawText(progressPercentageText, mTextRect.left + (mTextRect.width() - textWidth) / 2, mTextRect.top
                    + (mTextRect.height() - this.mTextPaint.descent() - this.mTextPaint.ascent()) / 1.7f, this.mTextPaint);
          }
         
	};
	
    /**
     * Return the current progress.
     * 
     * @return The current progress level.
     */
    public int getProgress() {
            return mProgress;
    }

    /**
     * Set the progress.
     * 
     * @param progress The level.
     */
    public void setProgress(int progress) {
            setProgress(progress, false);
    }

    /**
     * Only the non-animated path moves the current progress mark. Animated updates change the arc
     * alone.
     */
    private void setProgress(int progress, boolean animate) {
            this.mProgress = progress;
            if (!animate) {
		           this.mProgressMark = progress;
		    }
            invalidate();
    }

    /**
     * Sets the alpha value of the progress mark 
     */
   public void setMarkerAlpha(int alpha) {
	   mProgressMarkFillPaint.setAlpha(alpha);
	   mProgressMarkEdgePaint.setAlpha(alpha);
   }
   
   /**
    * Tells the view to draw the bar
    */
   public void setDrawProgressBar(boolean draw) {
	   this.mDrawProgressBar = draw;
   }
   
   /**
    * Get the progress percentage
    */
   public int getProgressPercentage() {
	   return mProgressPercentage;
   }
   
   /**
    * Set the progress percentage
    */
   public void setProgressPercentage(int percentage) {
	   mProgressPercentage = percentage;
   }
   
   /**
    * Get the previous progress
    */
   public int getPreviousProgress() {
       return mPreviousProgress;
   }
   
   /**
    * Setting -1 switches drawing back to a single current mark with no progress arc.
    */
   public void setPreviousProgress(int previousProgress) {
	   this.mPreviousProgress = previousProgress;

	   invalidate();
   }
   
   public boolean isShowProgressPercentageText ()
   {
       return mShowProgressPercentageText;
   }
   
   public void setShowProgressPercentageText (boolean show)
   {
	   mShowProgressPercentageText = show;
   }
   
   /**
    * Sets whether or not to wait with showing the progress percentage until the animation is done 
    */
   public void setWaitForAnimation(boolean wait) {
	   mWaitForAnimation = wait;
   }
   
   /**
    * Get the animation that will transform the arrow from the previous progress
    * to the current. Will return null if previous progress is -1. 
    */
   public Animation getProgressAnimation() {
              // Get the movement of the arrow
              if (mPreviousProgress != -1) {
            	   // Stop the currently running animation
            	   if (this.getAnimation() != null) {
                	   this.getAnimation().cancel();
                    }
            		  
						 Animation animation = new ProgressAnimation(this);
           	    	  	 animation.setDuration(mAnimationDuration);
						 return animation;
               } else {
                    return null;
               }
   }
   
   /**
    * Blinks the progress mark and then animates the arrow transforming from the previous progress to the current.
    * If the previous progress is -1, only the progress mark is animated.
    */
   public void startProgressAnimation () {
    	LinkedList<Animation> animationQueue = new LinkedList<Animation>();
    	
    	// Stop the currently running animation
    	if (this.getAnimation() != null) {
     	   this.getAnimation().cancel();
     	}

    	// Fade the progress mark in, out and in again
    	Animation fadeIn = new MarkerFadeAnimation(this, MarkerFadeAnimation.FADE_IN);
    	fadeIn.setDuration(FADE_ANIMATION_DURATION);
    	animationQueue.add(fadeIn);
    	Animation fadeOut = new MarkerFadeAnimation(this, MarkerFadeAnimation.FADE_OUT);
    	fadeOut.setDuration(FADE_ANIMATION_DURATION);
    	animationQueue.add(fadeOut);
    	Animation fadeInAgain = new MarkerFadeAnimation(this, MarkerFadeAnimation.FADE_IN);
    	fadeInAgain.setDuration(FADE_ANIMATION_DURATION);
    	animationQueue.add(fadeInAgain);
    	
    	// Move the progress bar
	    if (mPreviousProgress != -1) {
	    	Animation animation = new ProgressAnimation(this);
	    	animation.setDuration(mAnimationDuration);
	    	animationQueue.add(animation);
        }
      
        startQueueAnimation(animationQueue);
   }
   
   /**
    * Simple animation queue impl
    */
   private void startQueueAnimation(final LinkedList<Animation> animationQueue) {
        // poll() returns null on an empty queue, which ends the chain. Each animation starts the
        // next one from its end callback.
        Animation animation = animationQueue.poll();
       
        if (animation != null) {
    	       animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					startQueueAnimation(animationQueue);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// Do nothing.
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing.
				}
       
    	       });
    	       
    	       startAnimation(animation);
    	   }
    }

    /**
     * Animation that animates the progress arrow
     */
    private static final class ProgressAnimation extends Animation {

        /** The TrainingProgressOverviewBar */
    	private final TrainingProgressOverviewBar mProgressBar;
    	
    	/** The original progress value */
    	private final int mOriginalProgress;
    	
    	/** The original progress percentage */
    	private final int mOriginalProgressPercentage;

    	/** The start progress value*/
    	private final int mStartProgress;
        
        /** The progress percentage the animation starts from */
    	private final int mProgressPercentage;
        
        private final int mProgress;
    	
        /**
         * Constructor
         */
        private ProgressAnimation(TrainingProgressOverviewBar progressBar) {
            super();
            
            this.mProgressBar = progressBar;
            // Progress, previous progress and percentage are captured when the animation is built.
            // Later changes to the view do not alter what this animation drives.
            this.mStartProgress = this.mProgressBar.getPreviousProgress();
            this.mOriginalProgress = this.mProgressBar.getProgress();
            this.mOriginalProgressPercentage = this.mProgressBar.getProgressPercentage();
            this.mProgress = mOriginalProgress - mStartProgress;
            // The displayed percentage always counts up from 0 towards the captured value.
            this.mProgressPercentage = 0;
        }
        
    	@Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            
            // The progress arc is enabled on the first frame and is never turned off again here.
            mProgressBar.setDrawProgressBar(true);
	        
            // The progress starts 5 steps ahead of the start value
            int delta = (int)(mProgress * interpolatedTime) + 5;
            int deltaPercentage = (int)(mOriginalProgressPercentage * interpolatedTime);
            
            // A zero or negative gain skips the interpolation and jumps straight to the final
            // progress and percentage.
            if (mProgress > 0 && (mStartProgress + delta <= mOriginalProgress)) {
                 // Passing animate = true moves only the arc and leaves the current progress mark
                 // where it was.
                 mProgressBar.setProgress(mStartProgress + delta, true);
                 mProgressBar.setProgressPercentage(mProgressPercentage + deltaPercentage);
            } else {
                mProgressBar.setProgress(mOriginalProgress, true);
                mProgressBar.setProgressPercentage(mOriginalProgressPercentage);
            }
            
            // From the first animated frame on, the real percentage is shown instead of +0%.
            mProgressBar.setWaitForAnimation(false);
    	} 
    	
        @Override
    	public void cancel() {
            super.cancel();

            // Cancelling or resetting snaps the arc to the full captured progress, still without
            // moving the mark.
            mProgressBar.setProgress(mOriginalProgress, true);
    	}
    	
       @Override
        public void reset() {
            super.reset();

            mProgressBar.setProgress(mOriginalProgress, true);
        }
    }
    
    /**
     * Fading marker animation
     */
    private final class MarkerFadeAnimation extends Animation {

        public static final int ALPHA = 255;
        
        public static final int FADE_IN = 0;

        public static final int FADE_OUT = 1;

        private final TrainingProgressOverviewBar mProgressBar;
        
        private final int mFade;
        
        public MarkerFadeAnimation(TrainingProgressOverviewBar progressBar, int fade) {
            super();
            
            this.mProgressBar = progressBar;
            this.mFade = fade;
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Alpha runs 0 to 255 for FADE_IN and 255 to 0 for FADE_OUT. Any other mFade value
            // fades out.
            int alpha = (mFade == FADE_IN ? (int)(ALPHA * interpolatedTime) : (int)(ALPHA - ALPHA * interpolatedTime));
            mProgressBar.setMarkerAlpha(alpha);
            
            // This calls the enclosing view's invalidate(), which is why this class is not static.
            // setMarkerAlpha does not redraw by itself.
            invalidate();
        }
    }
}
