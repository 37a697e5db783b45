/*
 * Shows one wizard step made of one or two pages, each with a description, an image and an audio
 * file. The arrays come in through newInstance and are kept across recreation through the saved
 * state. When all three arrays have exactly two entries, arrow buttons and a two-dot indicator
 * switch pages, and the start button shows only on the second page. When the timer ends, the first
 * page moves to the second, and any other state advances the wizard.
 */
package com.gartenex.android.core.ui.fragment.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;

public class FBRFragment extends BaseWizardFragment {

	/**
	 * These arrays are set through newInstance, kept in the saved state and read in onCreateView,
	 * so they must be non-null by then.
	 */
	private static final String KEY_DESCRIPTIONS = "descriptions";
	private static final String KEY_IMAGES = "images";
	private static final String KEY_AUDIO_FILES = "audio_files";

	private String[] mDescriptions;
	private int[] mImages;
	private int[] mAudioFiles;

	/**
	 * Current page, 0 or 1, set only by the two button handlers.
	 */
	private int mPageIndex = 0;

	private CustomTextView mStartButton;

	private CustomTextView mDescription;
	private ImageView mImage;

	private ImageView mLeftButton;
	private ImageView mRightButton;

	private ViewGroup mIndicatorContainer;
	private ImageView mLeftIndicator;
	private ImageView mRightIndicator;

	public static FBRFragment newInstance(String[] descriptions, int[] images,
			int[] audioFiles) {

		FBRFragment fbrFragment = new FBRFragment();
		fbrFragment.setDescriptions(descriptions);
		fbrFragment.setImages(images);
		fbrFragment.setAudioFiles(audioFiles);

		return fbrFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restores only when the arrays are missing, which happens when the fragment was recreated
		// without the newInstance setters; a live instance keeps its own arrays.
		if (savedInstanceState != null && mDescriptions == null) {
			mDescriptions = savedInstanceState.getStringArray(KEY_DESCRIPTIONS);
			mImages = savedInstanceState.getIntArray(KEY_IMAGES);
			mAudioFiles = savedInstanceState.getIntArray(KEY_AUDIO_FILES);
		}

		View view = inflater.inflate(R.layout.quest_fbr_fragment, null);

		mStartButton = (CustomTextView) view.findViewById(R.id.fbr_start_btn);

		mDescription = (CustomTextView) view.findViewById(R.id.fbr_description);
		mImage = (ImageView) view.findViewById(R.id.fbr_image);

		mLeftButton = (ImageView) view.findViewById(R.id.fbr_left_btn);
		mRightButton = (ImageView) view.findViewById(R.id.fbr_right_btn);

		mIndicatorContainer = (ViewGroup) view
				.findViewById(R.id.fbr_indicator_container);
		mLeftIndicator = (ImageView) view.findViewById(R.id.fbr_left_indicator);
		mRightIndicator = (ImageView) view
				.findViewById(R.id.fbr_right_indicator);

		mLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onLeftButtonClick();
			}
		});

		mRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onRightButtonClick();
			}
		});

		// Two-page mode needs all three arrays to have exactly two entries. Any other lengths,
		// such as 2, 2 and 1, show entry 0 only, with no audio set and no indicator shown here.
		if (mDescriptions.length == 2 && mImages.length == 2
				&& mAudioFiles.length == 2) {
			mIndicatorContainer.setVisibility(View.VISIBLE);
			// Opens page 0. Its audio is only set here, because the fragment is not resumed yet.
			onLeftButtonClick();
		} else {
			mDescription.setText(mDescriptions[0]);
			mImage.setImageResource(mImages[0]);
		}

		mStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fireNextEvent();
			}
		});

		setOnTimerEndListener(new OnTimerEndListener() {

			@Override
			public void onTimerEnd() {

				// In two-page mode, the first timer end moves to page 1. The next timer end, with
				// mPageIndex now 1, calls fireNextEvent. In single-page mode, the first timer end
				// advances the wizard.
				if (mPageIndex == 0 && mDescriptions.length == 2
						&& mImages.length == 2 && mAudioFiles.length == 2) {

					onRightButtonClick();
				} else {
					fireNextEvent();
				}
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		activity.setTitle(R.string.quest_fbr_fragment_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Saves the arrays so that the restore at the top of onCreateView can rebuild the pages
		// after recreation.
		outState.putStringArray(KEY_DESCRIPTIONS, mDescriptions);
		outState.putIntArray(KEY_IMAGES, mImages);
		outState.putIntArray(KEY_AUDIO_FILES, mAudioFiles);
	}

	/**
	 * Shows page 0. The start button is hidden and the right arrow shown, so the user must pass
	 * through page 1 to start.
	 */
	public void onLeftButtonClick() {

		mPageIndex = 0;

		mStartButton.setVisibility(View.INVISIBLE);

		mDescription.setText(mDescriptions[mPageIndex]);
		mImage.setImageResource(mImages[mPageIndex]);

		mLeftButton.setVisibility(View.GONE);
		mRightButton.setVisibility(View.VISIBLE);

		mLeftIndicator.setImageResource(R.drawable.ic_radio_on);
		mRightIndicator.setImageResource(R.drawable.ic_radio_off);

		playMedia(mAudioFiles[mPageIndex]);
	}

	/**
	 * Shows page 1, so every array needs at least two entries. It is reached from the right arrow
	 * or from the timer end on page 0.
	 */
	public void onRightButtonClick() {

		mPageIndex = 1;

		mStartButton.setVisibility(View.VISIBLE);

		mDescription.setText(mDescriptions[mPageIndex]);
		mImage.setImageResource(mImages[mPageIndex]);

		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.GONE);

		mLeftIndicator.setImageResource(R.drawable.ic_radio_off);
		mRightIndicator.setImageResource(R.drawable.ic_radio_on);

		playMedia(mAudioFiles[mPageIndex]);
	}

	private void playMedia(int mediaResId) {

		// The timer and playback are cleared before the new resource is set, so leftovers from the
		// previous page cannot fire for the new one. Before the fragment is resumed only the
		// resource is set, and onResume plays it.
		resetTimer();
		stopPlay();

		setMediaFileResId(mediaResId);

		if (isResumed()) {
			playMedia();
		}
	}

	public void setDescriptions(String[] descriptions) {

		this.mDescriptions = descriptions;
	}

	public void setImages(int[] images) {

		this.mImages = images;
	}

	public void setAudioFiles(int[] audioFiles) {

		this.mAudioFiles = audioFiles;
	}

	public int getPageIndex() {

		return mPageIndex;
	}
}
