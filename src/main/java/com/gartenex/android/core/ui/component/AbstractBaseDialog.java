/*
 * Base for timed dialogs. The constructor sets a slide-animation style, no title, a transparent
 * background and non-cancelable mode, then calls the subclass's setContentView before looking up
 * the pause and sound header icons. Subclasses supply the layout and the timer handling. They
 * raise back, next, start, pause and timer-end events through the fire methods, each of which does
 * nothing when no listener is set.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.ImageView;

import com.gartenex.android.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class AbstractBaseDialog extends BaseDialog {

	public static interface OnBackClickListener {

		public void onEvent();

	}

	public static interface OnNextClickListener {

		public void onEvent();

	}

	public static interface OnTimerEndListener {

		public void onTimerEnd();

	}

	public static interface OnStartClickListener {

		public void onEvent();

	}

	public static interface OnPauseClickListener {

		public void onEvent();

	}

	/**
	 * One-second interval for subclass countdowns.
	 */
	protected static final long TIMER_COUNT_DOWN_INTERVAL = DateUtils.SECOND_IN_MILLIS;
	protected static final SimpleDateFormat TIMEOUT_FORMATTER = new SimpleDateFormat("mm:ss");
	static {
		// UTC keeps the formatted value as pure elapsed time. A zone with a half-hour offset such
		// as +05:30 would add 30 minutes, whereas in UTC 90000 ms formats as 01:30.
		TIMEOUT_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected ImageView mPauseIcon;
	protected ImageView mSoundIcon;

	private OnBackClickListener mOnBackClickListener;
	private OnNextClickListener mOnNextClickListener;
	private OnTimerEndListener mTimerEndListener;
	private OnStartClickListener mStartClickListener;
	private OnPauseClickListener mPauseClickListener;

	public AbstractBaseDialog(Context context) {
		super(context, R.style.PauseDialogSlideAnimation);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);

		// Runs inside the constructor, so a subclass override executes before that subclass's
		// field initializers and constructor body.
		setContentView();

		// Looked up only after the content is set. A field is null when the subclass layout lacks
		// the id, and onStart allows for that in the sound icon.
		mPauseIcon = (ImageView) findViewById(R.id.header_pause_image);
		mSoundIcon = (ImageView) findViewById(R.id.header_sound_image);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Casts the sound icon's background to AnimationDrawable and starts it each time the
		// dialog starts.
		if (mSoundIcon != null) {
			((AnimationDrawable) mSoundIcon.getBackground()).start();
		}
	}

	protected abstract void setContentView();

	public abstract void initTimer();

	public abstract void resetTimer();

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		mOnBackClickListener = onBackClickListener;
	}

	protected void fireBackEvent() {
		if (mOnBackClickListener != null) {
			mOnBackClickListener.onEvent();
		}
	}

	public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
		mOnNextClickListener = onNextClickListener;
	}

	protected void fireNextEvent() {
		if (mOnNextClickListener != null) {
			mOnNextClickListener.onEvent();
		}
	}

	public void setOnTimerEndListener(OnTimerEndListener timerEndListener) {
		mTimerEndListener = timerEndListener;
	}

	/**
	 * Public, unlike the other fire methods, so code outside the subclass can also signal that the
	 * timer ended.
	 */
	public void fireTimerEndEvent() {
		if (mTimerEndListener != null) {
			mTimerEndListener.onTimerEnd();
		}
	}

	public void setOnStartClickListener(OnStartClickListener startClickListener) {
		mStartClickListener = startClickListener;
	}

	protected void fireStartEvent() {
		if (mStartClickListener != null) {
			mStartClickListener.onEvent();
		}
	}

	public void setOnPauseClickListener(OnPauseClickListener pauseClickListener) {
		mPauseClickListener = pauseClickListener;
	}

	protected void firePauseEvent() {
		if (mPauseClickListener != null) {
			mPauseClickListener.onEvent();
		}
	}

}
