/*
 * Base for plain activities: onCreate runs ServiceContext injection so that subclasses can use
 * mTracker and other @Inject fields afterwards, and it routes the volume keys to the music stream.
 */
package com.gartenex.android.core.ui.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.google.inject.Inject;

public class CommonActivity extends Activity {

	@Inject
	protected ITracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ServiceContext.inject(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

}
