/*
 * Shows one wizard step: a list of attention statements with checkboxes, with the row whose index
 * equals the inherited mSelectedIndex checked. On API 14 and above, the rows stay transparent
 * until onMediaPlaybackStarted reveals them. When playback ends, firePlaybackEndEvent turns on and
 * restyles the next button and calls initTimer. The next and back buttons forward to the base
 * wizard's fireNextEvent and fireBackEvent.
 */
package com.gartenex.android.core.ui.fragment.intro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.fragment.BaseWizardFragment;
import com.gartenex.android.core.util.ApplicationUtils;

public class AttentionFragment extends BaseWizardFragment {

	private static final long ANIMATION_DELAY = 1000;
	private static final long ANIMATION_DELAY_BETWEEN_QUESTION = 2000;
	private static final long ANIMATION_DELAY_BEFORE_QUESTION = 1000;

	private ListView mQuestionsListView;
	private View mNextButton;
	/**
	 * Set once playback starts; getView reads it to pick each row's alpha.
	 */
	private boolean mPlaybackStarted;

	public static AttentionFragment newInstance() {

		return new AttentionFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.attention_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		mQuestionsListView = (ListView) view.findViewById(R.id.questions_list);
		mNextButton = view.findViewById(R.id.next_button);
		View backButton = view.findViewById(R.id.back_button);

		// No choice mode and a transparent selector, so tapping a row neither selects nor
		// highlights it; the checkboxes show only mSelectedIndex.
		mQuestionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mQuestionsListView.setSelector(android.R.color.transparent);
		mQuestionsListView.setAdapter(new AttnListAdapter(getActivity(),
				R.layout.quest_attention_list_item, getResources()
						.getStringArray(R.array.quest_attention_values)));

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fireNextEvent();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fireBackEvent();
			}
		});

		// Registers no audio file with the base wizard class for this step.
		setMediaFileResId(NO_MEDIA);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		activity.setTitle(R.string.quest_attention_fragment_title);
	}

	@Override
	public void firePlaybackEndEvent() {

		// The next button is enabled and given the blue drawable only here, when playback ends.
		mNextButton.setEnabled(true);
		mNextButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pause_dialog_blue_button));

		initTimer();

		super.firePlaybackEndEvent();
	}

	@TargetApi(14)
	@Override
	protected void onMediaPlaybackStarted() {

		// Posting defers this until the list has laid out its rows. Rows bound later are made
		// visible in getView.
		mPlaybackStarted = true;
		mQuestionsListView.post(new Runnable() {

			@Override
			public void run() {

				// Only rows currently attached to the list are reached here; rows bound later get
				// their alpha in getView.
				int count = mQuestionsListView.getChildCount();
				for (int i = 0; i < count; i++) {
					mQuestionsListView.getChildAt(i).setAlpha(1f);
				}
			}
		});
	}

	private class AttnListAdapter extends ArrayAdapter {

		private final LayoutInflater mLayoutInflater;
		private final String[] mLabelsList;

		public AttnListAdapter(Context context, int textViewResourceId,
				String[] labelsList) {

			super(context, textViewResourceId, labelsList);
			this.mLabelsList = labelsList;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holder pattern: child views are looked up once per inflated row and kept in its tag
			// for later binds.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.quest_attention_list_item, parent, false);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.text);
				viewHolder.mCheckBoxView = (CheckBox) convertView
						.findViewById(R.id.check_box);

				convertView.setTag(viewHolder);
			}

			ViewHolder tmpHolder = (ViewHolder) convertView.getTag();
			tmpHolder.mTextView.setText(mLabelsList[position]);
			// Set on every bind, so a recycled row that was checked is cleared unless its new
			// position is mSelectedIndex.
			tmpHolder.mCheckBoxView
					.setChecked(position == mSelectedIndex ? true : false);

			// On API 14 and above, a row bound before playback starts is fully transparent. It stays
			// hidden until onMediaPlaybackStarted sets the alpha back to 1, which is why that method
			// carries TargetApi(14).
			if (ApplicationUtils.isAboveIcecreamSandwich()) {
				convertView.setAlpha(mPlaybackStarted ? 1f : 0f);
			}

			return convertView;
		}

		public class ViewHolder {
			TextView mTextView;
			CheckBox mCheckBoxView;
		}
	}
}
