/*
 * Shows a sound icon as a frame animation played on the view's background. When the view is
 * attached to a window, it posts a task that clears the foreground image, sets the animated
 * background and starts it.
 */
package com.gartenex.android.core.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartenex.android.R;

public class AnimatedSoundImageView extends ImageView {

	public AnimatedSoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatedSoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedSoundImageView(Context context) {
		super(context);
	}
	
	/**
	 * Clears the foreground image so it cannot cover the background animation. The cast needs the
	 * background resource to be an AnimationDrawable, or it throws ClassCastException.
	 */
	public void initializeAnimation() {
		setImageDrawable(null);
		setBackgroundAnimation();
		((AnimationDrawable)getBackground()).start();
	}
	
	public void setBackgroundAnimation(){
		setBackgroundResource(R.drawable.sound_icon_animated);
	}

	/**
	 * Initialize the sound icon animation, posted via a handler.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final AnimatedSoundImageView me = this;
		Handler mainHandler = new Handler();
		// Starting is deferred to a later pass of the UI thread's message loop, after attaching
		// has finished.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				me.initializeAnimation();
			}
		});
	}
}
