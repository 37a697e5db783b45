/*
 * Base for support-library fragment activities: onCreate injects fields such as mTracker through
 * ServiceContext and routes the volume keys to the music stream, and changeMainFragment swaps the
 * screen shown in the content container, reusing a back stack entry that has the same tag.
 */
package com.gartenex.android.core.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.google.inject.Inject;

public class CommonFragmentActivity extends FragmentActivity {

	@Inject
	protected ITracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ServiceContext.inject(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Add or replace main fragment, depending whether a mainFragment with the
	 * same tag exists or not.
	 */
	protected void changeMainFragment(AbstractMainFragment fragment) {
		final FragmentManager fm = getSupportFragmentManager();
		final String requestTag = fragment.getBackStackTag(this);

		// With flag 0, popping unwinds the stack down to the newest entry with this tag and keeps
		// that entry. Example: for stack A, B, C, a request for B pops C and shows B. Only when
		// this reports that nothing was popped is the new fragment put in place.
		boolean itemExistsInBackStack = fm.popBackStackImmediate(requestTag, 0);

		if (!itemExistsInBackStack) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

			trans.replace(R.id.content_container, fragment, requestTag);

			// Fragments that opt out replace the content without a back stack entry, so back never
			// returns to them.
			if (fragment.shouldAddToBackStack()) {
				trans.addToBackStack(requestTag);
			}

			trans.commit();
		}
	}

}
