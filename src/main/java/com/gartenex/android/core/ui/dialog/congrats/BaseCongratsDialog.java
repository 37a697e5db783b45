/*
 * A base for celebration dialog fragments that can play a sound shortly after being shown and that
 * forwards home-button taps to a listener, which subclasses trigger through fireHomeEvent.
 */
package com.gartenex.android.core.ui.dialog.congrats;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.gartenex.android.core.ui.fragment.BaseDialogFragment;

public class BaseCongratsDialog extends BaseDialogFragment {
    private static final int SOUND_DELAY = 300;

    private HomeClickListener mHomeClickListener;
	private SoundPool mSoundPool;
	private int mSoundId = -1;

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		playAppearanceSound();
	}

	private void playAppearanceSound() {
		// A sound id of -1 means setSounds was never called, so setSounds must come before show
		// for any sound to play.
		if (mSoundId == -1 || mSoundPool == null) {
			return;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Plays at full volume on both channels, with priority 0, no looping and normal
				// playback rate.
				mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
			}
		}, SOUND_DELAY);
	}

	public void setHomeClickListener(HomeClickListener homeClickListener) {
		this.mHomeClickListener = homeClickListener;
	}

	protected void fireHomeEvent() {
		if (mHomeClickListener != null) {
			mHomeClickListener.onEvent();
		}
	}

	public void setSounds(SoundPool soundPool, int soundId) {
		this.mSoundPool = soundPool;
		this.mSoundId = soundId;
	}

	public interface HomeClickListener {
		void onEvent();
	}
}
