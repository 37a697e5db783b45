/*
 * Builds one page of the welcome pager. The page index chooses the header text array, the text
 * styles and the layout. FontManager combines the text and styles into styled text for the header.
 * On the third page, tapping the video area opens a locale-specific video and tracks the tap.
 */
package com.gartenex.android.core.ui.fragment.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.util.ApplicationUtils;
import com.google.inject.Inject;

public class WelcomePageFragment extends BaseFragment {

	@Inject
	private AuthenticationManager mAuthenticationManager;

	private static final String ARG_PAGE_INDEX = "page_index";

	private int mPageIndex;

	/**
	 * The index is kept in a field and mirrored in the arguments Bundle, so it survives system
	 * recreation.
	 */
	public static WelcomePageFragment newInstance(int page) {
		Bundle params = new Bundle();
		WelcomePageFragment pageFragment = new WelcomePageFragment();
		pageFragment.setArguments(params);
		pageFragment.setPageIndex(page);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// After the system recreates the fragment the field holds its default 0, so the index is
		// read back from the arguments.
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARG_PAGE_INDEX)) {
			mPageIndex = args.getInt(ARG_PAGE_INDEX);
		}

		// Defaults used for an index outside 0–2: empty header text and the first page's layout.
		String[] text = new String[0];
		int[] styleResId = new int[0];
		int layoutResId = R.layout.welcome_page_1_fragment;

		switch (mPageIndex) {
		case 0: {
			text = getActivity().getResources().getStringArray(R.array.welcome_page_1_header_text);
			// Pages 0–2 all use the same two header styles; they differ only in text and layout.
			styleResId = new int[] { R.style.MediumSemiBoldTextView,
					R.style.MediumLightTextView };
			break;
		}
		case 1: {
			text = getActivity().getResources().getStringArray(R.array.welcome_page_2_header_text);
			styleResId = new int[] { R.style.MediumSemiBoldTextView,
					R.style.MediumLightTextView };
			layoutResId = R.layout.welcome_page_2_fragment;
			break;
		}
		case 2: {
			text = getActivity().getResources().getStringArray(R.array.welcome_page_3_header_text);
			styleResId = new int[] { R.style.MediumSemiBoldTextView,
					R.style.MediumLightTextView };
			layoutResId = R.layout.welcome_page_3_fragment;
			break;
		}
		}
		View view = inflater.inflate(layoutResId, null);
		SpannableString spannableContent = FontManager
				.getSpannableString(getActivity(), text, styleResId);

		((CustomTextView) view.findViewById(R.id.wlc_header_text))
				.setText(spannableContent, TextView.BufferType.SPANNABLE);

		// Only the third page's layout gets the video click handler.
		if (mPageIndex == 2) {
			view.findViewById(R.id.wlc_video_container).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The video URL resource is a format string filled with the current
							// locale from the authentication manager.
							String videoTaken = String.format(getResources()
									.getString(
											R.string.welcome_activity_video_url),
									mAuthenticationManager.getLocale());

							Intent takeVideoIntent = ApplicationUtils
									.getVideoPlayerActivityIntent(
											getActivity(), videoTaken, true,
											true, false);
							startActivity(takeVideoIntent);
							mTracker.trackEvent(ITracker.Event.WP3_VIDEO_TAPPED);
						}
					});
		}

		return view;

	}

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
		// The index is written to the arguments only when they exist; newInstance sets arguments
		// before calling this, so the write happens there.
		if (getArguments() != null) {
			getArguments().putInt(ARG_PAGE_INDEX, pageIndex);
		}
	}
	
}
