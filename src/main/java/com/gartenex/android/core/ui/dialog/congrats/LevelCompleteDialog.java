/*
 * A celebration dialog for completing a level. The level number passed to newInstance selects one
 * of five images, and on each resume the content and home button are animated in and a page view
 * is tracked with the level. Home taps reach the base class listener.
 */
package com.gartenex.android.core.ui.dialog.congrats;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.util.VisualUtils;

public class LevelCompleteDialog extends BaseCongratsDialog {

	private static final String LEVEL_COMPLETE = "level_complete";

	private View mHomeView;
	private View mContentView;
	private int mLevelComplete;

	/**
	 * Passes the level through the fragment arguments so it is still available if the fragment is
	 * recreated.
	 */
	public static LevelCompleteDialog newInstance(int levelComplete) {
		Bundle args = new Bundle();
		args.putInt(LEVEL_COMPLETE, levelComplete);
		LevelCompleteDialog fragment = new LevelCompleteDialog();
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
		// Takes the window's enter and exit animations from the CongratsDialog style.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.CongratsDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		View root = inflater.inflate(R.layout.congrats_level_complete_fragment, container, false);
        mContentView = root.findViewById(R.id.content);
		mHomeView = root.findViewById(R.id.home_btn);
		
		// Kept in a field because onResume needs it for the tracking label.
		mLevelComplete = getArguments().getInt(LEVEL_COMPLETE);
		
		ImageView levelImg = (ImageView) root.findViewById(R.id.level_img);
		levelImg.setImageResource(getLevelImgResource(mLevelComplete));
		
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
		// The label is "Level" followed by the number, so level 3 is tracked as "Level3".
		mTracker.trackEvent(ITracker.Event.CELEBRATION_LEVEL_COMPLETE_PAGE_VIEW, "Level" + mLevelComplete);
	}
	
	private int getLevelImgResource(int levelComplete) {
		int levelRes;
		// Levels 2 to 5 have their own images; any other value, such as 1, 0 or 6, shows the
		// first-level image.
		switch (levelComplete) {
		case 2:
			levelRes = R.drawable.ic_celeb_seg_2;
			break;
		case 3:
			levelRes = R.drawable.ic_celeb_seg_3;
			break;
		case 4:
			levelRes = R.drawable.ic_celeb_seg_4;
			break;
		case 5:
			levelRes = R.drawable.ic_celeb_seg_5;
			break;
		default:
			levelRes = R.drawable.ic_celeb_seg_1;
			break;
		}
		return levelRes;
	}
}
