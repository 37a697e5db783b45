/*
 * A fixed dialog that asks the user whether to start an ongoing vision test. All of its texts come
 * from string resources, so nothing depends on input. Each of its three clickable views forwards
 * to a base dialog event: the header pause image to firePauseEvent, the start button to
 * fireStartEvent, and the "not now" button to fireBackEvent. The constructor wires these up
 * through intiView right after super(context).
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;

public class OngoingTestStartDialog extends AbstractBaseDialog {

	private CustomTextView mHeadlineTitle;
	private CustomTextView mDescription;
	private CustomTextView mStartButton;
	private CustomTextView mNotNowButton;

	public OngoingTestStartDialog(Context context) {
		super(context);
		intiView();
	}

	protected void setContentView() {
		setContentView(R.layout.ongoing_test_begin_dialog);
	}

	/**
	 * Only the sound image is hidden here. Unlike the results dialog, the pause image stays
	 * visible because it is wired to firePauseEvent below.
	 */
	private void intiView() {
		findViewById(R.id.tut_img_text_start_dialog_header_sound_image)
				.setVisibility(View.GONE);
		((CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title))
				.setText(R.string.e_test_start_title_text);

		mHeadlineTitle = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_headline);
		mDescription = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_top);

		mHeadlineTitle.setText(R.string.e_test_ongoing_start_title);
		mDescription.setText(R.string.e_test_ongoing_start_description);

		((ImageView) findViewById(R.id.tut_img_text_start_dialog_left_img))
				.setImageResource(R.drawable.ic_tut_dr_sharp_end);

		findViewById(R.id.tut_img_text_start_dialog_header_pause_image)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						firePauseEvent();
					}
				});

		mStartButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_start_button);

		mStartButton.setText(getContext().getString(
				R.string.e_test_ongoing_start_button));
		mStartButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fireStartEvent();
			}
		});

		mNotNowButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_not_now_button);

		mNotNowButton.setText(getContext().getString(
				R.string.e_test_ongoing_not_now_button));
		// "Not now" is reported as a back event, so it takes the same path as leaving the dialog
		// with back.
		mNotNowButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fireBackEvent();
			}
		});
	}

	public void initTimer() {

	}

	public void resetTimer() {

	}
}
