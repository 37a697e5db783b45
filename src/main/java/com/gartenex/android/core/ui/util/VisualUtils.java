/*
 * Collects UI helpers for an Android app: toasts and dialogs, the soft keyboard, window brightness
 * and keep-screen-on flags, bitmap and drawable building, regex-based text highlighting, and
 * entrance animations. Instance methods work through the Context passed to the constructor, while
 * the static methods take everything they need as arguments. Several methods build resource names
 * from format strings and resolve them at runtime with getIdentifier, so those resource names must
 * exist exactly as formatted. initMyVisionGraph sorts a score into one of the three ranges below
 * and fills a TrainingProgressBarParams with fixed bounds and stage weights for that range.
 */
package com.gartenex.android.core.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.core.engine.block.PsyEngineBlockSemantics;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyLoginMessage;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegment;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.dialog.CustomAlertMessageDialog;
import com.gartenex.android.core.ui.dialog.CustomAlertMessageDialog.ButtonClickListener;
import com.gartenex.android.core.ui.model.TrainingProgressBarParams;
import com.gartenex.android.core.ui.util.CustomLinkMovementMethod.LinkClickListener;
import com.gartenex.android.core.ui.util.CustomLinkMovementMethod.LinkTypeEnum;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.BusinessUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisualUtils {
	
	// Score visual group ranges
	
	public static final int NO_FIT_MIN = 0;
	/**
	 * The bounds are inclusive and contiguous. 0–36, 37–94 and 95–120 cover every whole score from
	 * 0 to 120 with no overlap, so initMyVisionGraph picks at most one branch.
	 */
	public static final int NO_FIT_MAX = 36;
	
	public static final int FIT_MIN =  37;
	public static final int FIT_MAX =  94;
	
	public static final int PREVENTION_MIN = 95;
	public static final int PREVENTION_MAX = 120;

	/**
	 * Window brightness is a fraction from 0 to 1, so this asks for 80% of full brightness while
	 * training.
	 */
	public static final float TRAINING_SCREEN_BRIGHTNESS_LEVEL = 0.8f;
	/**
	 * Each %s is filled with the star count, so 3 stars looks up the string resource
	 * "session_summary_dialog_info_title_3_stars".
	 */
	private static final String RESOURCE_FORMAT_SESSION_SUMMARY_TITLE = "session_summary_dialog_info_title_%s_stars";
	private static final String RESOURCE_FORMAT_SESSION_SUMMARY_BODY = "session_summary_dialog_info_body_%s_stars";
	
	/**
	 * This duration applies to each of the two phases of the congrats animation, so the whole
	 * sequence takes about 600 ms after its start delay.
	 */
	public static final int CONGRATS_ANIMATION_DURATION = 300; // 0.3 seconds
	
	/**
	 * Every instance method uses this context for resources, system services, toasts, dialogs and
	 * starting activities. AlertDialog needs a window, so showAlert works only when this is an
	 * Activity context.
	 */
	private Context mContext;
		
	/**
	 * The image name takes the block type ordinal and the orientation. The description name takes
	 * the block type ordinal and either the segment ordinal or the fallback "all".
	 */
	private static final String RESOURCE_FORMAT_LEVEL_HINT_IMAGE = "ic_block_hint_%s_%s";
	private static final String RESOURCE_FORMAT_LEVEL_HINT_DESCRIPTION = "level_hint_description_%s_%s";
	
	/**
	 * This is an inner class, not a static one, so each instance is tied to an enclosing
	 * VisualUtils. getRoundHintResources creates it and fills all three fields.
	 */
	public class RoundHintResources {
		
		/**
		 * Holds the drawable id from getIdentifier, which is 0 when no drawable has the composed
		 * name.
		 */
		private int mImageDrawableResourceId;
		/**
		 * getRoundHintResources stores two entries here, the header first and the level
		 * description second.
		 */
		private String[] mDescriptionStrings;
		/**
		 * This is empty when no segment was given or when no finished level is active.
		 */
		private String mTitleString;
		
		public int getImageDrawableResourceId() {
			return mImageDrawableResourceId;
		}

		public void setImageDrawableResourceId(int imageDrawableResourceId) {
			mImageDrawableResourceId = imageDrawableResourceId;
		}

		public String[] getDescriptionStrings() {
			return mDescriptionStrings;
		}

		public void setDescriptionStrings(String[] descriptionStrings) {
			mDescriptionStrings = descriptionStrings;
		}

		public String getTitleString() {
			return mTitleString;
		}

		public void setTitleString(String titleString) {
			mTitleString = titleString;
		}
		
	}
	
	/**
	 * The dialog options are held as resource ids plus listeners, and showCustomAlert copies them
	 * into a CustomAlertMessageDialog.
	 */
	public static class CustomAlertParams {
		
		private int mTitleId;
		private int mMessageId;
		
		/**
		 * The button and label text ids stay -1 unless set. The title and message ids stay 0
		 * unless set, and the dialog receives those values unchanged.
		 */
		private int mNegativeBtnTextId = -1;
		private ButtonClickListener mNegativeClickListener;
		
		private int mPositiveBtnTextId = -1;
		private ButtonClickListener mPositiveClickListener;
		
		private int mLabelTextId = -1;
		private ButtonClickListener mLabelClickListener;
		
		public int getTitleTextId() {
			return mTitleId;
		}
		
		public void setTitleTextId(int titleId) {
			this.mTitleId = titleId;
		}
		
		public int getMessageTextId() {
			return mMessageId;
		}
		
		public void setMessageTextId(int messageId) {
			this.mMessageId = messageId;
		}
		
		public int getNegativeBtnTextId() {
			return mNegativeBtnTextId;
		}
		
		public void setNegativeBtnTextId(int negativeBtnTextId) {
			this.mNegativeBtnTextId = negativeBtnTextId;
		}
		
		public ButtonClickListener getNegativeBtnClickListener() {
			return mNegativeClickListener;
		}
		
		public void setNegativeBtnClickListener(ButtonClickListener negativeBtnClickListener) {
			this.mNegativeClickListener = negativeBtnClickListener;
		}

		public int getPositiveBtnTextId() {
			return mPositiveBtnTextId;
		}

		public void setPositiveBtnTextId(int positiveBtnTextId) {
			this.mPositiveBtnTextId = positiveBtnTextId;
		}

		public ButtonClickListener getPositiveBtnClickListener() {
			return mPositiveClickListener;
		}

		public void setPositiveBtnClickListener(ButtonClickListener positiveBtnClickListener) {
			this.mPositiveClickListener = positiveBtnClickListener;
		}

		public int getLabelTextId() {
			return mLabelTextId;
		}

		public void setLabelTextId(int labelTextId) {
			this.mLabelTextId = labelTextId;
		}

		public ButtonClickListener getLabelClickListener() {
			return mLabelClickListener;
		}

		public void setLabelClickListener(ButtonClickListener labelClickListener) {
			this.mLabelClickListener = labelClickListener;
		}
				
	}
	
	public VisualUtils(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Halves the default display's width and height with integer division. For example, a
	 * 1080x1920 display gives (540, 960).
	 */
	public Point getCenterPoint(Context context) {
		 final Point windowSize = new Point();
		 final Point viewCenter = new Point();
		 
		 WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 Display d = mWindowManager.getDefaultDisplay();
		 
		 windowSize.x = d.getWidth();
		 windowSize.y = d.getHeight();    
		 viewCenter.set(windowSize.x / 2, windowSize.y / 2);
		
		 return viewCenter;
	}
	
	/**
	 * Returns a new bitmap and leaves the source unchanged. The final true filters pixels while
	 * rotating, and the size changes with the angle: a 90° turn of a 200x100 image gives 100x200.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Subtracts the whole view size from the center point. For example, a center of (540, 960) and
	 * a size of (100, 50) give (440, 910).
	 */
	public Point getLeftTopPoint(Point viewSize, Point centerPoint) {
		
		Point leftTopPoint = new Point();
		leftTopPoint.x = centerPoint.x - viewSize.x;
		leftTopPoint.y = centerPoint.y - viewSize.y;
		
		return leftTopPoint;
	}
	
	public Point getCenterOfImage(Bitmap image) {
		Point pt = new Point();
		// The division is done on ints before ceil is applied, so a width of 5 gives 2.
		pt.x = (int)Math.ceil(image.getWidth() / 2);
		pt.y = (int)Math.ceil(image.getHeight() / 2);
		
		return pt;
	}
	
	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Formats the string resource with the given arguments, then shows it through the String
	 * overload as a long toast.
	 */
	public void showToast(int msgId, Object ... formatArgs) {
		showToast(mContext.getString(msgId, formatArgs));
	}
	
	public void hideKeyboard(View view) {
		// The keyboard is hidden for the window that holds the view, so the view must be attached
		// for its window token to be usable.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public StateListDrawable createBaseColorStateListDrawable(Bitmap bitmap) {
	
		// Builds a pressed copy by drawing the source through a filter that multiplies each colour
		// channel by the olive green resource colour.
		Bitmap pressedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas pressedCanvas = new Canvas(pressedBitmap);
		Paint pressedPaint = new Paint();
		
		pressedPaint.setColorFilter(new LightingColorFilter(mContext.getResources().getColor(R.color.psy_olive_green), 1));
		pressedCanvas.drawBitmap(bitmap, 0, 0, pressedPaint);
		
		// The disabled copy uses the same technique with gray. Each call allocates two new
		// ARGB_8888 bitmaps the size of the source.
		Bitmap disabledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas disabledCanvas = new Canvas(disabledBitmap);
		Paint disabledPaint = new Paint();
		
		disabledPaint.setColorFilter(new LightingColorFilter(Color.GRAY, 1));
		disabledCanvas.drawBitmap(bitmap, 0, 0, disabledPaint);
		
		// StateListDrawable uses the first state set that matches, in the order added. The empty
		// set matches every state, so it must stay last, or the pressed and disabled images would
		// never show.
		StateListDrawable states = new StateListDrawable();		
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(mContext.getResources(), pressedBitmap));
		// The negative attribute matches when the view is not enabled.
		states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(mContext.getResources(), disabledBitmap));
		states.addState(new int[] { }, new BitmapDrawable(mContext.getResources(), bitmap));
		
		return states;
	}
	
	public void showAlert(final String title, final String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		// A null or empty title leaves the dialog without a title bar.
		if(!TextUtils.isEmpty(title)) {
			alert.setTitle(title);
		}
        // A null listener means OK just dismisses the dialog.
        alert.setPositiveButton(android.R.string.ok, null);
        alert.setMessage(message).show();
    }
	
	/**
	 * The dialog is made non-cancelable, so only its buttons or label close it. Its class name is
	 * used as the fragment tag.
	 */
	public void showCustomAlert(final CustomAlertParams alertParams, FragmentManager fm, MovementMethod linkMovementMethod) {
		CustomAlertMessageDialog customAlertMessageDialog = CustomAlertMessageDialog.newInstance();
		customAlertMessageDialog.setTitleId(alertParams.getTitleTextId());
		customAlertMessageDialog.setMessageId(alertParams.getMessageTextId());
		customAlertMessageDialog.setNegativeButton(alertParams.getNegativeBtnTextId(), alertParams.getNegativeBtnClickListener());
		customAlertMessageDialog.setPositiveButton(alertParams.getPositiveBtnTextId(), alertParams.getPositiveBtnClickListener());
		customAlertMessageDialog.setLabel(alertParams.getLabelTextId(), alertParams.getLabelClickListener());
		customAlertMessageDialog.setMovementMethod(linkMovementMethod);
		customAlertMessageDialog.setCancelable(false);
		customAlertMessageDialog.show(fm, customAlertMessageDialog.getClass().getName());
	}
	
	/**
	 * Returns the string for the composed name. If no string has that name, getIdentifier returns
	 * 0 and getString throws Resources.NotFoundException.
	 */
	public String getSessionSummaryTitle(final int starsCount) {
		
		Resources resources = mContext.getResources();
		String sessionSummaryTitle = String.format(RESOURCE_FORMAT_SESSION_SUMMARY_TITLE, starsCount);
		int resourceId = resources.getIdentifier(sessionSummaryTitle, "string", mContext.getPackageName());
		return resources.getString(resourceId);
	}
	
	/**
	 * Works the same way as the title lookup, including the exception when no string matches the
	 * star count.
	 */
	public String getSessionSummaryBody(final int starsCount) {
		
		Resources resources = mContext.getResources();
		String sessionSummaryBody = String.format(RESOURCE_FORMAT_SESSION_SUMMARY_BODY, starsCount);
		int resourceId = resources.getIdentifier(sessionSummaryBody, "string", mContext.getPackageName());
		return resources.getString(resourceId);
	}
	
	/**
	 * The override applies only to this activity's window. Values from 0 to 1 set the brightness,
	 * and a negative value returns control to the system setting.
	 */
	public void overrideBrightness(final Activity activity, final float brightnessValue) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams mWindowParams = window.getAttributes();
		mWindowParams.screenBrightness = brightnessValue;
		window.setAttributes(mWindowParams);
	}
	
	public void setTrainingScreenBrightness(final Activity activity) {
		overrideBrightness(activity, TRAINING_SCREEN_BRIGHTNESS_LEVEL);
	}
	
	/**
	 * The flag lasts as long as the window, so pair this with resetKeepScreenOn when the screen no
	 * longer needs to stay on.
	 */
	public void keepScreenOn(final Activity activity) {
		final Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void resetKeepScreenOn(final Activity activity) {
		final Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Layer 0 shows first, and TransitionDrawable.startTransition fades to layer 1, so the order
	 * of the array decides the direction.
	 */
	public TransitionDrawable createTransitionDrawable(final Drawable initialDrawable, final Drawable finalDrawable) {
		final Drawable[] arrayDrawable = new Drawable[2];
        arrayDrawable[0] = initialDrawable;
        arrayDrawable[1] = finalDrawable;
        
        return new TransitionDrawable(arrayDrawable);
	}
	
	public RoundHintResources getRoundHintResources(final PsySegment psySegment, final PsyEngineBlockSemantics engineBlockSemantics, List<SessionLevel> finishedSessionLevels) {

        Resources resources = mContext.getResources();
        String packageName = mContext.getPackageName();

        // The enum ordinal becomes part of the resource name, so reordering that enum changes
        // which resources are found.
        int blockType = engineBlockSemantics.getBlockType().ordinal();
        int orientation = engineBlockSemantics.getOrientation();
        // For example, block type ordinal 2 with orientation 1 gives "ic_block_hint_2_1".
        String levelHintImageResourceName = String.format(RESOURCE_FORMAT_LEVEL_HINT_IMAGE, blockType, orientation);
        
        String titleSegment = "";
        if (psySegment != null) {
        	 // getNum() is one-based. Segment 1 reads index 0, and a number outside the array
        	 // length throws.
        	 String[] segmentItems = mContext.getResources().getStringArray(R.array.segment_items_titles);
             String segmentTitle = segmentItems[psySegment.getNum() - 1];
        	 
        	 // The title is taken from the last active level; level 1 gets the intro header prefix
        	 for (SessionLevel sessionLevel : finishedSessionLevels) {
        		 if (sessionLevel.isActive()) {
        			 titleSegment = sessionLevel.getLevelNumber() == 1
        					 ? mContext.getResources().getString(R.string.intro_dialog_header_text) + ": " + segmentTitle
        					 : segmentTitle;
        		 }
        	 }
        }
        
        int levelHintSegment = engineBlockSemantics.getSegment().ordinal();
        String levelDescriptionResourceName = String.format(RESOURCE_FORMAT_LEVEL_HINT_DESCRIPTION, blockType, levelHintSegment);
        // The first lookup uses the segment ordinal. If no string has that name, getIdentifier
        // returns 0 and the "all" variant is tried.
        int resourceId = resources.getIdentifier(levelDescriptionResourceName, "string", packageName);
        
        if (resourceId == 0) {
        	String ALL_ORIENTATION = "all";
            levelDescriptionResourceName = String.format(RESOURCE_FORMAT_LEVEL_HINT_DESCRIPTION, blockType, ALL_ORIENTATION);
            resourceId = resources.getIdentifier(levelDescriptionResourceName, "string", packageName);
        }
        
        String levelDescriptionHeader = mContext.getResources().getString(R.string.intro_dialog_body_header_text);
        // If the "all" variant is also missing, resourceId is still 0 and getString throws
        // Resources.NotFoundException.
        String levelDescription = mContext.getResources().getString(resourceId);
        
        RoundHintResources hintResources = new RoundHintResources();
        // A missing image is not an error here; the stored id is simply 0.
        hintResources.setImageDrawableResourceId(resources.getIdentifier(levelHintImageResourceName, "drawable", packageName));
        hintResources.setDescriptionStrings(new String[]{levelDescriptionHeader, levelDescription});  
        hintResources.setTitleString(titleSegment);
        
        return hintResources;
	}
	
	public Spannable markupText(final String originalText, final String regex, final int textColor) {
        return markupText(originalText, regex, textColor, null);
    }

    /**
     * Every match of the regex gets its own colour span, plus a style span when textStyle is
     * non-null. With "Call 555 now" and regex \d+, the characters from 5 to 8 become coloured.
     */
    public Spannable markupText(final String originalText, final String regex, final int textColor,
            final Integer textStyle) {
        final Matcher matcher = Pattern.compile(regex).matcher(originalText);
        final Spannable markupedText = new SpannableStringBuilder(originalText);

        while (matcher.find()) {
        	final ForegroundColorSpan markupColorSpan = new ForegroundColorSpan(textColor);
        	// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is later inserted at
        	// either edge of the match.
        	markupedText.setSpan(markupColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	if (textStyle != null) {
        		StyleSpan textStyleSpan = new StyleSpan(textStyle.intValue());
            	markupedText.setSpan(textStyleSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }

        return markupedText;
    }
    
    public void navigateToWebMessageActivity(PsyLoginMessage loginMessage, boolean isNewLogin) {
    	// The intent is built before the id is reset, so it carries the original id. Only the
    	// caller's message object is changed afterwards.
    	Intent intent = ApplicationUtils.getWebMessageActivityIntent(mContext, loginMessage.getId(), loginMessage.getCancellable(), isNewLogin);
    	if (loginMessage.getCancellable()) {
			// Cancellable messages get id 0 on the same object the caller passed in, and the
			// caller sees this change.
			loginMessage.setId(0);
		}
		mContext.startActivity(intent);
    }
    
    public static TrainingProgressBarParams initMyVisionGraph(PsyScore score) {
		
		TrainingProgressBarParams trainingProgressBarParams = new TrainingProgressBarParams();
		// The casts truncate toward zero, so a base of 94.9 becomes 94 and falls in the fit range.
		int baseScore = (int)score.getBase();
		int currentScore = (int)score.getCurrent();
		// The prevention range is checked first, then fit, then no-fit. A base above 120 or below
		// 0 matches none, and the params are returned with nothing set.
		if (baseScore <= PREVENTION_MAX && baseScore >= PREVENTION_MIN) {
			initMyVisionGraphPrevention(trainingProgressBarParams, baseScore, currentScore);
		} else if (baseScore <= FIT_MAX && baseScore >= FIT_MIN) {
			initMyVisionGraphFit(trainingProgressBarParams, baseScore, currentScore);
		} else if (baseScore <= NO_FIT_MAX && baseScore >= NO_FIT_MIN) {
			initMyVisionGraphNoFit(trainingProgressBarParams, baseScore, currentScore);
		}
		
		return trainingProgressBarParams;
	}
    
    private static void initMyVisionGraphNoFit(TrainingProgressBarParams trainingProgressBarParams, int base, int current) {
		
		trainingProgressBarParams.setPreviousProgress(base);
		trainingProgressBarParams.setCurrentProgress(current);
		
		// Each range adds its own fixed list of bound/weight pairs in order, and the weights in
		// each list add up to 1.
		trainingProgressBarParams.addProgressDistributionBound(36, (float)0.6);
		trainingProgressBarParams.addProgressDistributionBound(84, (float)0.4);
		
		// Stages 0 to 3 get thresholds 60, 80, 100 and 120 in every range. Only the weights
		// differ, and they shift toward higher stages as the score range rises.
		trainingProgressBarParams.setStageDistribution(0, 60, (float)0.7);
		trainingProgressBarParams.setStageDistribution(1, 80, (float)0.1);
		trainingProgressBarParams.setStageDistribution(2, 100, (float)0.1);
		trainingProgressBarParams.setStageDistribution(3, 120, (float)0.1);
	}
	
	private static void initMyVisionGraphFit(TrainingProgressBarParams trainingProgressBarParams, int base, int current) {
		
		trainingProgressBarParams.setPreviousProgress(base);
		trainingProgressBarParams.setCurrentProgress(current);
		
		// These three pairs are added in this order, and their weights 0.1, 0.8 and 0.1 add up to
		// 1.
		trainingProgressBarParams.addProgressDistributionBound(37, (float)0.1);
		trainingProgressBarParams.addProgressDistributionBound(57, (float)0.8);
		trainingProgressBarParams.addProgressDistributionBound(26, (float)0.1);
		
		trainingProgressBarParams.setStageDistribution(0, 60, (float)0.3);
        trainingProgressBarParams.setStageDistribution(1, 80, (float)0.3);
        trainingProgressBarParams.setStageDistribution(2, 100, (float)0.3);
        trainingProgressBarParams.setStageDistribution(3, 120, (float)0.1);
	}
	
	private static void initMyVisionGraphPrevention(TrainingProgressBarParams trainingProgressBarParams, int base, int current) {
		
		trainingProgressBarParams.setPreviousProgress(base);
        trainingProgressBarParams.setCurrentProgress(current);
        
        // Two pairs with weights 0.2 and 0.8.
        trainingProgressBarParams.addProgressDistributionBound(95, (float)0.2);
        trainingProgressBarParams.addProgressDistributionBound(25, (float)0.8);
        
        // Prevention puts most stage weight on the top stages, 0.3 on stage 2 and 0.5 on stage 3.
        trainingProgressBarParams.setStageDistribution(0, 60, (float)0.1);
        trainingProgressBarParams.setStageDistribution(1, 80, (float)0.1);
        trainingProgressBarParams.setStageDistribution(2, 100, (float)0.3);
        trainingProgressBarParams.setStageDistribution(3, 120, (float)0.5);
	}
	
	public static void enhanceViewPager(ViewPager pager) {
		try {
	        Class<?> viewpager = ViewPager.class;
	        // Reflection swaps ViewPager's private scroller for an AdjustableSpeedScroller with a
	        // decelerating curve. Any exception is swallowed, and the pager then keeps its default
	        // scroller.
	        Field scroller = viewpager.getDeclaredField("mScroller");
	        scroller.setAccessible(true);
	        scroller.set(pager, new AdjustableSpeedScroller(pager.getContext(), new DecelerateInterpolator()));
		} catch (Exception ignored) {
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void animatePortraitDialogContentView(final Context context, final View view) {
		// Without Animator support, the view is just made visible with no animation.
		if (ApplicationUtils.isBelowIceCreamSandwich()) {
			view.setVisibility(View.VISIBLE);
		} else {
			// The view grows from 20% to full size while fading in. It then dips to 80% and
			// returns to full size.
			final AnimatorSet scaleUp = new AnimatorSet();
			scaleUp.playTogether(
			  ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1.0f),
			  ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1.0f),
			  ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1.0f));

			final AnimatorSet scaleDown = new AnimatorSet();
			scaleDown.playTogether(
			  ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8f),
			  ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8f));

			final AnimatorSet scaleUpDown = new AnimatorSet();
			scaleUpDown.playTogether(
			  ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f),
			  ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f));
			
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playSequentially(scaleUp, scaleDown, scaleUpDown);
			// AnimatorSet.setDuration applies to every child animation, so each of the three
			// phases takes the resource duration.
			animatorSet.setDuration(context.getResources().getInteger(R.integer.portrait_dialog_animation_duration));
			
			// The view is made visible only when the delayed runnable runs, after the system's
			// long animation time. Until then, any visibility set by the caller stays as it was.
			view.postDelayed(new Runnable() {    	
	    		@Override
	        	public void run() {
	    			view.setVisibility(View.VISIBLE);
	    			animatorSet.start();
	            }
	        }, context.getResources().getInteger(android.R.integer.config_longAnimTime));
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void animateCongratsDialog(final Context context, final View dialogView, final View secondaryView) {
		if (ApplicationUtils.isBelowIceCreamSandwich()) {
			dialogView.setVisibility(View.VISIBLE);
			secondaryView.setVisibility(View.VISIBLE);
		} else {
			// Alpha 0 hides the dialog during the start delay without changing its visibility.
			// scaleUp then fades it to 1 from that zero alpha.
			dialogView.setAlpha(0);
			
			final AnimatorSet scaleUp = new AnimatorSet();
			// The dialog shrinks from 175% down to 92% as it fades in, then settles back to 100%.
			scaleUp.playTogether(
			  ObjectAnimator.ofFloat(dialogView, View.SCALE_X, 1.75f, 0.92f),
			  ObjectAnimator.ofFloat(dialogView, View.SCALE_Y, 1.75f, 0.92f),
			  ObjectAnimator.ofFloat(dialogView, View.ALPHA, 1.0f));
	
			final AnimatorSet scaleDown = new AnimatorSet();
			scaleDown.playTogether(
			  ObjectAnimator.ofFloat(dialogView, View.SCALE_X, 0.92f, 1.0f),
			  ObjectAnimator.ofFloat(dialogView, View.SCALE_Y, 0.92f, 1.0f));
			
			// The secondary view appears only once the settle phase ends, so it shows after the
			// dialog has reached full size.
			scaleDown.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					secondaryView.setVisibility(View.VISIBLE);
				}
			});
			
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playSequentially(scaleUp, scaleDown);
			animatorSet.setDuration(CONGRATS_ANIMATION_DURATION);
			
			dialogView.postDelayed(new Runnable() {    	
	    		@Override
	        	public void run() {
	    			animatorSet.start();
	            }
	        }, (context.getResources().getInteger(android.R.integer.config_shortAnimTime) << 1));
		}
	}
	
	public static CustomLinkMovementMethod getEmailLinkMovementMethod(final Context context, final BusinessUtils businessUtils, final DeviceManager deviceManager, final SessionDataManager sessionDataManager) {
		// The instance from getInstance is cast to CustomLinkMovementMethod, so that call must
		// return this type.
		CustomLinkMovementMethod linkMovementMethod = (CustomLinkMovementMethod) CustomLinkMovementMethod.getInstance(context);
		// The listener goes through a static setter, so it is not tied to the returned instance,
		// and it holds the context weakly. Only MAIL_TO_LINK clicks do anything.
		final WeakReference<Context> contextReference = new WeakReference<Context>(context);
		CustomLinkMovementMethod.setLinkClickListener(new LinkClickListener() {
			
			@Override
			public void onLinkClicked(LinkTypeEnum linkType) {
				Context linkContext = contextReference.get();
				// Nothing happens if the context has been collected or the click is on any other
				// link type.
				if (linkContext != null && linkType.equals(LinkTypeEnum.MAIL_TO_LINK)) {
					ApplicationUtils.navigateToContactUs(linkContext, businessUtils, deviceManager, 
							sessionDataManager, linkContext.getResources().getString(R.string.alert_email_subject));
				}
			}
		});
		
		return linkMovementMethod;
	}
}
