package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.ConfettiView.ConfettiType;

import java.util.Random;

/**
 * Creates all ConfettiViews in the constructor with a random colour, scale, rotation and timing.
 * Their grid positions are assigned in onLayout().
 */
public class ConfettiScreen extends FrameLayout {
	
	public static enum LayoutType{
		RAIN, SPARSE
	}
	
	// Number of items at density factor 1
	private static int NUM_VIEWS_ANCHOR = 50;
	
	// Number of thrown items in 1 row to consider density distribution
	private static int NUM_VIEWS_IN_COL_ANCHOR = 10;
	
	// Duration of translation in ms at translation factor 1
	private static int TRANSLATION_DURATION_ANCHOR = 15000;
	
	// Base duration of item rotation in ms
	private static int ROTATION_DURATION_ANCHOR = 2000;
	
	// Step in ms of the random rotation duration jitter
	private static int ROTATION_JITTER = 200;
	
	// Max jitter in px of the horizontal position of each element
	private static int COLUMN_JITTER = 50;
	
	// Max jitter in px of the vertical position of each element
	private static int ROW_JITTER = 50;
	
	private int mNumViews;
	private int mNumColumns;
	private int mNumRows;

	private float mDensityFactor = 1.0f;
	private float mRotationFactor = 1.0f;
	private float mTranslationFactor = 1.0f;
	
	private LayoutType mLayoutType = LayoutType.RAIN;
	
	private int mMeasuredWidth;
	private int mMeasuredHeight;
	private boolean mUseAlpha = true;
	
	private Random mRandom = new Random();
	
	public ConfettiScreen(Context context) {
		super(context);
		init(null, 0);
	}

	public ConfettiScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ConfettiScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	public float getDensityFactor() {
		return mDensityFactor;
	}

	/**
	 * Changing the density after construction affects only the row count computed in onLayout(),
	 * not the number of views created in init().
	 */
	public void setDensityFactor(float mDensityFactor) {
		this.mDensityFactor = mDensityFactor;
	}

	public float getRotationFactor() {
		return mRotationFactor;
	}

	public void setRotationFactor(float mRotationFactor) {
		this.mRotationFactor = mRotationFactor;
	}

	public float getTranslationFactor() {
		return mTranslationFactor;
	}

	public void setTranslationFactor(float mTranslationFactor) {
		this.mTranslationFactor = mTranslationFactor;
	}

	public void setUseAlpha(boolean useAlpha) {
		this.mUseAlpha = useAlpha;
	}
	
	public boolean getUseAlpha() {
		return mUseAlpha;
	}
	
	private void init(AttributeSet attrs, int defStyle) {
		
		//Load attributes
		setValues(attrs, defStyle);
		// The view count is fixed here. For example, density 1.5 gives 75 views.
		mNumViews = (int) (mDensityFactor * NUM_VIEWS_ANCHOR);
		
		for(int i=0; i<mNumViews; i++) {
			
			//Instantiate confetti view
			ConfettiView cannon = createConfettiView();
			initializeConfettiView(cannon);
			
			//Add cannon to current layout, ALL views are added
			//at 0:0 position, layout happen on next step
			this.addView(cannon);
		}
	}
	
	private void setValues(AttributeSet attrs, int defStyle) {
		if (attrs == null) return;
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ConfettiScreen, defStyle, 0);
		this.mDensityFactor = a.getFloat(R.styleable.ConfettiScreen_densityFactor, 1.0f);
		this.mRotationFactor = a.getFloat(R.styleable.ConfettiScreen_rotationFactor, 1.0f);
		this.mTranslationFactor = a.getFloat(R.styleable.ConfettiScreen_translationFactor, 1.0f);
		this.mUseAlpha = a.getBoolean(R.styleable.ConfettiScreen_useAlpha, true);
		int layoutType = a.getInt(R.styleable.ConfettiScreen_type, 0);
		a.recycle();
		// The layout attribute maps to the enum ordinal: 0 is RAIN, 1 is SPARSE. Any other value
		// throws ArrayIndexOutOfBoundsException.
		mLayoutType = LayoutType.values()[layoutType];
	}
	
	private ConfettiView createConfettiView() {
		ConfettiView cannon = new ConfettiView(this.getContext());
		cannon.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		return cannon;
	}
	
	private void initializeConfettiView(ConfettiView cannon) {
		
		//Pick a type of cannon
		ConfettiType type = chooseConfettiType();
		cannon.setConfettiType(type);
		
		//Get translation and rotation duration
		int rotationDuration = generateRotationDuration();
		int traslationDuration = generateTranslationDuration();
		
		//Get random translation phase offset
		int translationOffset = generateOffset(traslationDuration);
		
		//Set initial rotation
		cannon.setRotation(mRandom.nextInt(360));
		
		//Apply alpha setting
		cannon.setUseAlpha(this.getUseAlpha());
		
		//Set artificial resize by displacing scale
		float scale = 1.0f - (float) (mRandom.nextInt(3) * 0.1) * (mRandom.nextBoolean() ? -1.0f : 1.0f);
		cannon.setScaleX(scale);
		cannon.setScaleY(scale);
		
		//Set translation and rotation
		cannon.configureAnimation(rotationDuration, traslationDuration, translationOffset);
		
		//Hit the road!
		cannon.startAnimating();
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//Store current measured size for further position
		mMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		mMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Positions are assigned only when the bounds change, so the jitter stays stable across
		// ordinary relayouts.
		if(!changed) return;
		
		//Get how much rows we want have by ordering that items in 1 row is
		//relative to number of all items
		int numViews = getChildCount();
		// Rows = children / (10 × density), and columns = children / rows. With density 1, 50
		// views give 5 rows of 10. Density below 0.1, or fewer children than the divisor, makes a
		// divisor zero.
		mNumRows = numViews / (int) (NUM_VIEWS_IN_COL_ANCHOR * this.mDensityFactor);
		mNumColumns = numViews / mNumRows;
		
		//Perform layout based on type requested
		switch(mLayoutType) {
		case RAIN:
			layoutThrownTop();
			break;
			
		case SPARSE:
			layoutSparse();
			break;
			
		default:
			throw new IllegalStateException("Layout type is not defined: " + mLayoutType);
		}
	}
	
	/*
	 * RAIN layout - items distributed in columns with a little jitter
	 */
	private void layoutThrownTop() {
		// Only the left margin is set and the top stays 0; vertical spread comes from each view's
		// animation offset. For example, width 1080 across 10 columns gives 108 px per column.
		int columnWidth = mMeasuredWidth / mNumColumns;
		
		for(int rowIndex=0; rowIndex<this.mNumRows; rowIndex++) {
			for(int colIndex=0; colIndex<this.mNumColumns; colIndex++) {
				
				//Get index of view in order to know how deep in rows we are
				int viewIndex = mNumColumns * rowIndex + colIndex;
				View view = this.getChildAt(viewIndex);
				
				//Create jitter that will add individuality to each element
				int jitter = mRandom.nextInt(COLUMN_JITTER) * (mRandom.nextBoolean() ? -1 : 1);
				
				//Manually specify item position according horizontal jitter
				FrameLayout.LayoutParams params = (LayoutParams)view.getLayoutParams();
				params.setMargins(colIndex * columnWidth + jitter, 0, 0, 0);
				view.setLayoutParams(params);
			}
		}
	}
	
	/*
	 * SPARSE layout - items searching for their locations with an algorithm, algorithm
	 * places element to each grid col in each row and adds some jitter vertically & horizontally
	 */
	private void layoutSparse() {
		// For example, 1080 x 1920 with 10 columns and 5 rows gives 108 x 384 px cells.
		int columnWidth = mMeasuredWidth / mNumColumns;
		int rowHeight = mMeasuredHeight / mNumRows;
		
		for(int rowIndex=0; rowIndex<this.mNumRows; rowIndex++) {
			for(int colIndex=0; colIndex<this.mNumColumns; colIndex++) {
				
				//Get index of view in order to know how deep in rows we are
				int viewIndex = mNumColumns * rowIndex + colIndex;
				View view = this.getChildAt(viewIndex);
				
				//Create jitter that will add individuality to each element
				int horizontalJitter = mRandom.nextInt(COLUMN_JITTER) * (mRandom.nextBoolean() ? -1 : 1);
				int verticalJitter = mRandom.nextInt(ROW_JITTER) * (mRandom.nextBoolean() ? -1 : 1);
				
				//Manually specify item position according horizontal and vertical jitter
				FrameLayout.LayoutParams params = (LayoutParams)view.getLayoutParams();
				params.setMargins(colIndex * columnWidth + horizontalJitter, rowIndex * rowHeight + verticalJitter, 0, 0);
				
				view.setLayoutParams(params);
			}
		}
	}
	
	/*
	 * Initial animation phase offset, random value below max
	 */
	private int generateOffset(int max) {
		// Returns a value in [0, max). max must be positive, so the translation factor must yield
		// at least 1 ms.
		return mRandom.nextInt(max);
	}
	
	/*
	 * Calculates translation animation based on factor value
	 */
	private int generateTranslationDuration() {
		return (int)(this.TRANSLATION_DURATION_ANCHOR * this.mTranslationFactor);
	}
	
	
	/*
	 * Calculates rotation animation based on factor value
	 */
	private int generateRotationDuration() {
		int duration = (int)(ROTATION_DURATION_ANCHOR * this.mRotationFactor);
		
		//Pick a little of rotation duration jitter to make animation not so sync
		duration += mRandom.nextInt(NUM_VIEWS_ANCHOR) * ROTATION_JITTER;
		return duration;
	}
	
	private ConfettiView.ConfettiType chooseConfettiType() {
		ConfettiView.ConfettiType type = null;
		
		// The four colours are equally likely, and every case is covered, so null is never
		// returned.
		switch(mRandom.nextInt(4)) {
		case 0:
			type = ConfettiType.BLUE;
			break;
			
		case 1:
			type = ConfettiType.GREEN;
			break;
			
		case 2:
			type = ConfettiType.YELLOW;
			break;
		
		case 3:
			type = ConfettiType.RED;
			break;
		}
		
		return type;
	}
}
