package com.gartenex.android.core.ui.activity;

import android.os.Bundle;

import com.gartenex.android.core.ui.fragment.HiddenSettingsFragment;

/**
 * Developer screen that shows the hidden settings ({@link HiddenSettingsFragment}).
 */
public class HiddenSettingsActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new HiddenSettingsFragment())
					.commit();
		}
	}
}
