/*
 * A celebration dialog for reaching a new color stage. The color number passed to newInstance
 * picks both an image and a text, and the stage name is sent to tracking each time the dialog
 * resumes. Home taps go through the base class listener.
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
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.VisualUtils;

public class ColorChangeDialog extends BaseCongratsDialog {

	private static final String COLOR_REACHED = "color";

	private View mHomeView;
	private View mContentView;
    /**
     * Tracking label for the reached color; it is set as a side effect of getColorImgResource
     * during onCreateView, which runs before onResume reads it.
     */
    private String mColorReached;

    private enum ColorReachedEnum {
        YELLOW("Yellow"),
        GREEN1("Green1"),
        GREEN2("Green2"),
        GREEN3("Green3");

        private String mColor;
        private ColorReachedEnum(final String color) {
            mColor = color;
        }

        public String getValue() {
            return mColor;
        }
    }

	/**
	 * The color number is kept in the fragment arguments so it survives recreation. It must be at
	 * least 1 and no larger than the length of the congrats_color_texts array, since onCreateView
	 * reads the text at color minus one.
	 */
	public static ColorChangeDialog newInstance(int color) {
		Bundle args = new Bundle();		
		args.putInt(COLOR_REACHED, color);
		ColorChangeDialog fragment = new ColorChangeDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		int soundColor = getArguments().getInt(COLOR_REACHED);
		View root = inflater.inflate(R.layout.congrats_color_change_fragment, container, false);
		mHomeView = root.findViewById(R.id.home_btn);
		mContentView = root.findViewById(R.id.content);
		
		ImageView colorImg = (ImageView) root.findViewById(R.id.color_img);
		colorImg.setImageResource(getColorImgResource(soundColor));
		
		final String[] colors = getResources().getStringArray(R.array.congrats_color_texts);
		
		CustomTextView textView = (CustomTextView) root.findViewById(R.id.color_text);
		// The texts are indexed from zero while colors start at 1, so color 3 shows the third
		// entry, at index 2.
		textView.setText(colors[soundColor - 1]);
		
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
		mTracker.trackEvent(ITracker.Event.CELEBRATION_COLOR_CHANGE_PAGE_VIEW, mColorReached);
	}
	
	private int getColorImgResource(int colorReached) {
		int colorRes;

        mColorReached = ColorReachedEnum.YELLOW.getValue();
		// Colors 3, 4 and 5 map to the three green images and labels. Every other value, including
		// 1 and 2, falls to yellow, so color 2 gives the yellow image and the label "Yellow".
		switch (colorReached) {
		case 3:
			colorRes = R.drawable.ic_celeb_cc_g1;
            mColorReached = ColorReachedEnum.GREEN1.getValue();
            break;
		case 4:
			colorRes = R.drawable.ic_celeb_cc_g2;
            mColorReached = ColorReachedEnum.GREEN2.getValue();
			break;
		case 5:
			colorRes = R.drawable.ic_celeb_cc_g3;
            mColorReached = ColorReachedEnum.GREEN3.getValue();
			break;
		default:
			colorRes = R.drawable.ic_celeb_cc_y;
            mColorReached = ColorReachedEnum.YELLOW.getValue();
			break;
		}
		return colorRes;
	}
}
