/*
 * A dialog shown while a vision test of type RT, CS or ETEST is evaluated, first showing a waiting
 * state and then the result or a network error. The constructor stores the context and test type
 * and calls initView, which sets up the fixed views and the initial state for that type. A caller
 * then calls enableStartButton with a result or enableStartButtonNetworkError; both enable the
 * start button and hide the progress view before replacing the texts. The start button reports
 * clicks through fireStartEvent from the base dialog.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.ui.util.VisualUtils;

public class OngoingTestResultsDialog extends AbstractBaseDialog {

	private CustomTextView mHeadlineTitle;
	private CustomTextView mDescription;
	private CustomTextView mStartButton;
	private CustomTextView mDialogTitle;
	private View mProgress;
	private PsyVisionTest.PsyVTTypeEnum mTestType;
	private Context mContext;

	/**
	 * Field initializers run after super(context) returns, so getContext() is called on the
	 * already built base dialog, and this helper exists before initView uses it.
	 */
	private VisualUtils mVisualUtils = new VisualUtils(getContext());

	public OngoingTestResultsDialog(Context context,
			PsyVisionTest.PsyVTTypeEnum _testType) {
		super(context);
		mContext = context;
		mTestType = _testType;
		initView();
	}

	protected void setContentView() {
		setContentView(R.layout.ongoing_test_result_dialog);
	}

	private void initView() {
		findViewById(R.id.tut_img_text_start_dialog_header_sound_image)
				.setVisibility(View.GONE);
		mDialogTitle = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_title);
		mHeadlineTitle = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_headline);
		mDescription = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_right_text_top);

		String dialogTitle = buildDialogTitle();
		mDialogTitle.setText(dialogTitle);

		((ImageView) findViewById(R.id.tut_img_text_start_dialog_left_img))
				.setImageResource(R.drawable.ic_tut_dr_sharp_end);
		findViewById(R.id.tut_img_text_start_dialog_header_pause_image)
				.setVisibility(View.GONE);
		mStartButton = (CustomTextView) findViewById(R.id.tut_img_text_start_dialog_start_button);
		mStartButton.setText(R.string.tut_st_result_dialog_start_text);
		mStartButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fireStartEvent();
			}
		});

		mProgress = findViewById(R.id.progress);

		mHeadlineTitle.setText(R.string.e_test_result_dialog_title);
		// ETEST needs no server result, so its button gets the active blue background at once; the
		// other types stay disabled with a "calculating" text until enableStartButton is called.
		if (mTestType == PsyVisionTest.PsyVTTypeEnum.ETEST) {
			mStartButton.setBackgroundDrawable(getContext().getResources()
					.getDrawable(R.drawable.pause_dialog_blue_button));
			mDescription.setText(R.string.e_test_result_e_test);
		} else {
			mStartButton.setEnabled(false);
			mDescription.setText(R.string.e_test_result_dialog_calculating);
		}
	}

	/**
	 * A result of zero or below resets the headline and shows a generic RT/CS text, whatever the
	 * test type. A positive result rewrites the description only for RT and CS; for ETEST the
	 * description set in initView stays.
	 */
	public void enableStartButton(float _result, boolean _firstEvaluation) {
		enableStartButton();
		if(_result <= 0.0f){
			this.mHeadlineTitle.setText(R.string.e_test_result_dialog_title);
			this.mDescription.setText(R.string.e_test_result_rt_cs);
		} else if (mTestType == PsyVisionTest.PsyVTTypeEnum.RT) {
			Spannable textToSet = buildRTDescriptionText(_result,
					_firstEvaluation);
			mDescription.setText(textToSet);
		} else if (mTestType == PsyVisionTest.PsyVTTypeEnum.CS) {
			Spannable textToSet = buildCSDescriptionText(_result,
					_firstEvaluation);
			mDescription.setText(textToSet);
		}
	}

	/**
	 * Leaves the button usable even when no result arrived, so the user can continue past the
	 * error.
	 */
	public void enableStartButtonNetworkError() {
		enableStartButton();
		populateNetworkErrorVisuals();
	}

	private void populateNetworkErrorVisuals() {
		this.mHeadlineTitle
				.setText(R.string.e_test_result_ongoing_network_error_title);
		this.mDescription
				.setText(R.string.e_test_result_ongoing_network_error_description);

		// A null mTestType would throw NullPointerException in this switch; an enum constant other
		// than the three listed leaves the dialog title unchanged.
		switch (mTestType) {
		case RT:
			this.mDialogTitle
					.setText(R.string.e_test_result_ongoing_network_error_header_rt);
			break;
		case CS:
			this.mDialogTitle
					.setText(R.string.e_test_result_ongoing_network_error_header_cs);
			break;
		case ETEST:
			this.mDialogTitle
					.setText(R.string.e_test_result_ongoing_network_error_header_etest);
			break;
		}
	}

	/**
	 * Shared by both public entry points, so the result and error paths reach the same enabled,
	 * blue, no-progress state.
	 */
	private void enableStartButton() {
		mStartButton.setEnabled(true);
		mStartButton.setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.pause_dialog_blue_button));
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Any enum constant other than the three handled makes this return null.
	 */
	private String buildDialogTitle() {
		switch (mTestType) {
		case RT:
			return getContext().getResources().getString(
					R.string.e_test_start_title_text_rt);
		case CS:
			return getContext().getResources().getString(
					R.string.e_test_start_title_text_cs);
		case ETEST:
			return getContext().getResources().getString(
					R.string.e_test_start_title_text_etest);
		}
		return null;
	}

	private Spannable buildRTDescriptionText(float _result,
			boolean _firstEvaluation) {

		// A first evaluation shows milliseconds: the cast truncates, so 253.7 becomes "253ms!".
		// Later evaluations show Float.toString plus "%", so 12.5 becomes "12.5%" and 12 becomes
		// "12.0%". The value string is passed to markupText separately from the full sentence,
		// together with the main blue colour.
		if (_firstEvaluation) {
			String valueStr = (int) _result + "ms!";
			String completeStr = String.format(
					mContext.getResources().getString(
							R.string.e_test_result_rt_first_evaluation),
					valueStr);
			return mVisualUtils.markupText(completeStr, valueStr, mContext
					.getResources().getColor(R.color.main_blue_color));
		} else {
			String valueStr = _result + "%";
			String completeStr = String.format(
					mContext.getResources().getString(
							R.string.e_test_result_rt_ongoing), valueStr);
			return mVisualUtils.markupText(completeStr, valueStr, mContext
					.getResources().getColor(R.color.main_blue_color));
		}
	}

	private Spannable buildCSDescriptionText(float _result,
			boolean _firstEvaluation) {

		if (_firstEvaluation) {
			// Uses the default locale with one decimal, so 1.46 becomes "1.5!", and the separator
			// may be a comma in some locales. markupText is given this same string, so it matches
			// the text inserted into the sentence.
			String valueStr = String.format("%.1f!", _result);
			String completeStr = String.format(
					mContext.getResources().getString(
							R.string.e_test_result_cs_first_evaluation),
					valueStr);
			return mVisualUtils.markupText(completeStr, valueStr, mContext
					.getResources().getColor(R.color.main_blue_color));
		} else {
			String valueStr = _result + "%";
			String completeStr = String.format(
					mContext.getResources().getString(
							R.string.e_test_result_cs_ongoing), valueStr);
			return mVisualUtils.markupText(completeStr, valueStr, mContext
					.getResources().getColor(R.color.main_blue_color));
		}
	}

	public void initTimer() {

	}

	public void resetTimer() {

	}
}
