/*
 * Inflates the disclaimer layout, sets the host activity's title once attached, and hands a click
 * on the accept button to the base class's fireNextEvent; it also passes NO_MEDIA to
 * setMediaFileResId.
 */
package com.gartenex.android.core.ui.fragment.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;

/**
 * First page of the vision test intro: shows the disclaimer, and accepting it moves on to the next
 * page.
 */
public class DisclaimerFragment extends BaseWizardFragment {

	public static DisclaimerFragment newInstance() {

		return new DisclaimerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing false leaves the view unattached, because the fragment manager adds the returned
		// view to container itself.
		return inflater.inflate(R.layout.disclaimer_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The button exists only after onCreateView has inflated the layout, so the listener is
		// wired here.
		view.findViewById(R.id.disclaimer_accept_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fireNextEvent();
			}
		});

		setMediaFileResId(NO_MEDIA);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		activity.setTitle(R.string.disclaimer_fragment_title);
	}
}
