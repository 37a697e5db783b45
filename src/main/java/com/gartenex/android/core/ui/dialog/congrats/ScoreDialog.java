/*
 * A celebration dialog for progress made toward a goal. The percentage given to newInstance is
 * shown both as a two-part styled sentence and as a "+N%" figure. That same number is tracked on
 * each resume. The base class supplies the optional appearance sound and the home-button listener.
 */
package com.gartenex.android.core.ui.dialog.congrats;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.VisualUtils;

public class ScoreDialog extends BaseCongratsDialog {

	private static final String LEVEL_PROGRESS = "level_progress";

	private View mHomeView;
	private View mContentView;
	private int mLevelProgress;

	/**
	 * Stores the percentage in the fragment arguments so onCreateView can still read it after the
	 * fragment is recreated.
	 */
	public static ScoreDialog newInstance(int levelProgress) {
		Bundle args = new Bundle();
		args.putInt(LEVEL_PROGRESS, levelProgress);
		ScoreDialog fragment = new ScoreDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.CongratsDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		View root = inflater.inflate(R.layout.congrats_score_fragment, container, false);
		mContentView = root.findViewById(R.id.content);
		mHomeView = root.findViewById(R.id.home_btn);
		
		mLevelProgress = getArguments().getInt(LEVEL_PROGRESS);
		// The first string resource is formatted with the percentage passed twice, which supplies
		// the same value to up to two format specifiers; the second string is used as is.
		String[] texts = new String[]{String.format(getResources().getString(R.string.congrats_improvement_text_1), mLevelProgress, mLevelProgress),
									  getResources().getString(R.string.congrats_improvement_text_2)};
		// Styles pair with texts by position, making the first part regular and the second bold,
		// and FontManager joins them into one spannable.
		int[] styles = new int[]{R.style.MediumRegularTextView, 
			    				 R.style.MediumBoldTextView};
		
		CustomTextView levelText = (CustomTextView) root.findViewById(R.id.level_text);
		levelText.setText(FontManager.getSpannableString(getActivity(), texts, styles), TextView.BufferType.SPANNABLE);
		
		CustomTextView levelProgress = (CustomTextView) root.findViewById(R.id.level_progress);
		// A progress of 15 is shown as "+15%".
		levelProgress.setText("+" +  mLevelProgress + "%");
		
		mHomeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireHomeEvent();
			}
		});
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		VisualUtils.animateCongratsDialog(getActivity(), mContentView, mHomeView);
		// Tracked as the bare percentage, so a progress of 15 is sent as "15%".
		mTracker.trackEvent(ITracker.Event.CELEBRATION_MY_VISION_MILESTONE_PAGE_VIEW, mLevelProgress + "%");
	}
	
}
