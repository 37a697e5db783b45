/*
 * Dialog base whose constructors both point the hardware volume keys at the music stream, and
 * which holds a click timestamp and delay for subclasses.
 */
package com.gartenex.android.core.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;

public class BaseDialog extends Dialog {
	
	protected long mButtonLastClickTime = 0;
	protected static final long DOUBLE_CLICK_PREVENT_DELAY = 1000;
	
	public BaseDialog(Context context) {
		super(context);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

}
