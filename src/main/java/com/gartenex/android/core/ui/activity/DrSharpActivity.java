/*
 * Runs a three-page wizard of DrSharpFragment pages 0, 1 and 2. Each page moves on when its next
 * button is pressed or its audio playback ends, and after page 2 the activity records completion
 * and hands over to the vision test intro activity. Page 0 is never on the back stack, while pages
 * 1 and 2 each add one entry. A play icon in the options menu is hidden when playback ends and
 * shown again on each new page and on back presses.
 */
package com.gartenex.android.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;
import com.gartenex.android.core.ui.fragment.DrSharpFragment;
import com.gartenex.android.core.util.AnimatedSoundImageView;
import com.gartenex.android.core.util.ApplicationUtils;

public class DrSharpActivity extends CommonActionBarActivity {

	/**
	 * Kept from onCreateOptionsMenu; while it is still null, showPlayIcon does nothing.
	 */
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dr_sharp_activity);

		// Restored pages have lost their listeners, so the pages up to the current one are built
		// again; pages 1 and 2 each add one back stack entry.
		final int currentPage = getSupportFragmentManager().getBackStackEntryCount();
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Example: restored with two entries, pages 0, 1 and 2 are replayed in order, leaving page
		// 2 on top with the same stack depth.
		for (int page = 0; page <= currentPage; page++) {
			showDrSharpPage(page);
		}
	}

	private void showDrSharpPage(Integer state) {

		final DrSharpFragment drSharpFragment = DrSharpFragment.newInstance(state);
		drSharpFragment.setTitle(getResources().getString(R.string.dr_sharp_fragment_title));
		showPlayIcon(true);

		drSharpFragment.setOnNextClickListener(new BaseWizardFragment.OnNextClickListener() {

			@Override
			public void onNextEvent() {
				showNextPage(state);
			}
		});

		// Playback end hides the play icon before moving on, while a next click moves on and
		// leaves the icon as it is.
		drSharpFragment.setOnPlaybackEndListener(new BaseWizardFragment.OnPlaybackEndListener() {

			@Override
			public void onPlaybackEnd() {
				showPlayIcon(false);
				showNextPage(state);
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.replace(R.id.content, drSharpFragment, drSharpFragment.getTag());

		// Page 0 is the base, so back from it leaves the activity, and back from page 1 returns to
		// page 0.
		if (state != 0) {
			transaction.addToBackStack(drSharpFragment.getTag());
		}

		transaction.commit();

		getSupportActionBar().setTitle(drSharpFragment.getTitle());

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.quest, menu);
		mMenu = menu;
		final MenuItem instructionItem = mMenu.findItem(R.id.sound_play);

		// The animated sound view is attached only when isVersionAboveTen returns true.
		if (ApplicationUtils.isVersionAboveTen()) {
			instructionItem.setActionView(new AnimatedSoundImageView(this));
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the back press the play icon is shown again for the page now in front.
		showPlayIcon(true);

	}

	private void showPlayIcon(boolean visible) {
		if (mMenu != null) {

			final MenuItem instructionItem = mMenu.findItem(R.id.sound_play);

			if (instructionItem != null) {
				if (visible) {
					instructionItem.setVisible(true);
				} else {
					instructionItem.setVisible(false);
				}
			}
		}
	}

	private void navigateToIntroFbrFlow() {

		final Intent visionTestIntroIntent = ApplicationUtils.getVisionTestIntroActivityIntent(DrSharpActivity.this);
		// NO_HISTORY keeps the intro out of the history once it is left, and REORDER_TO_FRONT
		// brings an existing instance forward; finish() then drops this wizard.
		visionTestIntroIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(visionTestIntroIntent);
		finish();
	}

	/**
	 * @param i
	 *            index of the current page; after page 2 the flow moves on to
	 *            the vision test intro
	 * */
	private void showNextPage(final int i) {
		// Page 0 leads to 1 and page 1 to 2; any other index ends the wizard and records
		// DR_SHARP_FLOW_COMPLETE.
		if (i == 0) {
			showDrSharpPage(1);
		} else if (i == 1) {
			showDrSharpPage(2);
		} else {
			navigateToIntroFbrFlow();
			mTracker.trackEvent(ITracker.Event.DR_SHARP_FLOW_COMPLETE);
		}
	}
}
