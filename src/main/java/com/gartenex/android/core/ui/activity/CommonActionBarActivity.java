package com.gartenex.android.core.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.bugsense.trace.BugSenseHandler;
import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

public class CommonActionBarActivity extends AppCompatActivity {

	@Inject
	protected ITracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection runs right after super.onCreate, so subclasses can use their injected fields
		// as soon as their own super.onCreate call returns.
		ServiceContext.inject(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		// Flushes BugSense data before the activity may be paused or killed.
		BugSenseHandler.flush(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Add or replace main fragment, depending whether a mainFragment with the
	 * same tag exists or not.
	 */
	protected void changeMainFragment(AbstractMainFragment fragment) {
		// popBackStackImmediate(tag, 0) pops the entries above one with the same tag and returns
		// true only if something was popped. In that case the passed instance is dropped. In both
		// cases the action bar follows the passed fragment.
		final FragmentManager fm = getSupportFragmentManager();
		final String requestTag = fragment.getBackStackTag(this);

		/** check if item is in the back stack */
		final boolean itemExistsInBackStack = fm.popBackStackImmediate(requestTag, 0);

		/** if is not yet in fragment stack, then add to back stack */
		if (!itemExistsInBackStack) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

			trans.replace(R.id.content_container, fragment, requestTag);

			// Fragments kept off the back stack cannot be returned to with back.
			if (fragment.shouldAddToBackStack()) {
				trans.addToBackStack(requestTag);
			}

			trans.commit();
		}
		/** correct ability to go up in fragment chain */
		adaptActionBar(fragment);
	}

	/**
	 * Dismissing after onSaveInstanceState throws IllegalStateException. The exception is only
	 * logged, so the dialog may stay.
	 */
	protected void dismissDialogGracefully(DialogFragment alertDialogFragment) {
		try {
			alertDialogFragment.dismiss();
		} catch (IllegalStateException e) {
			Log.d("Dialog was dismissed after onSaveInstanceState(...)", e);
		}
	}

	/**
	 * 
	 * Change action bar action according to the requirements of the current
	 * fragment.
	 * 
	 * @param fragment
	 *            fragment that determines the action bar behavior.
	 */
	protected void adaptActionBar(AbstractMainFragment fragment) {
		 getSupportActionBar().setDisplayHomeAsUpEnabled(fragment.supportsUpNavigation());
	}

}
