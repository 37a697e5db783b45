/*
 * Shows an alert about the user's program state: a title and message chosen from the state, a
 * fixed checklist-style list, and negative and positive buttons. newInstance stores the user
 * status in static fields, so it must be called before the view is built, and every instance reads
 * the last values stored. onCreateView inflates the layout, fills texts and buttons, wires
 * listeners and animates the content in. Listeners may be set before or after view creation,
 * because onCreateView re-applies them.
 */
package com.gartenex.android.core.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStateMessageAB.PsyUserStateMessageABEnum;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStateEnum;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStatusEnum;
import com.gartenex.android.core.ui.util.VisualUtils;

public class HPStateAlertMessageDialog extends DialogFragment {

	public interface ButtonClickListener {

		void onClick(int buttonId, DialogFragment dialog);
	}

	public static final int BUTTON_NEGATIVE = 1;
	public static final int BUTTON_POSITIVE = 2;

	private TextView mNegativeButton;
	private TextView mPositiveButton;

	private View mContentView;

	/**
	 * Static, so shared by all instances and overwritten by each newInstance call; the arguments
	 * Bundle stays empty and carries none of this.
	 */
	private static PsyUserStateMessageABEnum mOrdinal;
	private static PsyUserStatus mUserStatus;

	private ButtonClickListener mNegativeButtonListener;
	private ButtonClickListener mPositiveButtonListener;

	public static HPStateAlertMessageDialog newInstance(PsyUserStatus userStatus, PsyUserStateMessageABEnum ordinal) {
		Bundle args = new Bundle();

		mUserStatus = userStatus;
		mOrdinal = ordinal;

		HPStateAlertMessageDialog fragment = new HPStateAlertMessageDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the dialog window's enter/exit animation style once the dialog window exists.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.HPStateDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().getAttributes().windowAnimations = R.style.HPStateDialog;
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View root = inflater.inflate(R.layout.hp_states_alert_fragment, container, false);
		mContentView = root.findViewById(R.id.content);

		// Must follow inflation, since both helpers write into views of the inflated root.
		initTextAlertMessages((TextView)root.findViewById(R.id.title), (TextView)root.findViewById(R.id.message));
		initListAlertMessage((TextView)root.findViewById(R.id.title1), (ListView)root.findViewById(R.id.messages_list));

		mNegativeButton = (TextView)root.findViewById(R.id.negative_button);
		mPositiveButton = (TextView)root.findViewById(R.id.positive_button);

		// Runs after the button views are found; initButtons dereferences them.
		initButtons();

		// Applies listeners stored by setters that ran before the view existed.
		setUpButton(mNegativeButton, BUTTON_NEGATIVE, mNegativeButtonListener);
		setUpButton(mPositiveButton, BUTTON_POSITIVE, mPositiveButtonListener);

		showProperView(root);

		VisualUtils.animatePortraitDialogContentView(getActivity(), mContentView);

		return root;
	}

	public void setNegativeButton(ButtonClickListener listener) {
		mNegativeButtonListener = listener;
		setUpButton(mNegativeButton, BUTTON_NEGATIVE, mNegativeButtonListener);
	}

	public void setPositiveButton(ButtonClickListener listener) {
		mPositiveButtonListener = listener;
		setUpButton(mPositiveButton, BUTTON_POSITIVE, mPositiveButtonListener);
	}

	/**
	 * A null view means the view is not created yet, so onCreateView wires it later. A null
	 * listener makes taps do nothing and keeps the dialog open; otherwise the listener runs and
	 * then the dialog dismisses.
	 */
	private void setUpButton(TextView button, final int buttonId, final ButtonClickListener clickListener) {
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						clickListener.onClick(buttonId, HPStateAlertMessageDialog.this);
						dismiss();
					}
				}
			});
		}
	}

	private void initTextAlertMessages(TextView title, TextView message) {
		// Text is set only for the BLOCKED state with TRIAL or PRO status; any other combination
		// keeps the layout's own text.
		if (mUserStatus.getState() == PsyProgramStateEnum.BLOCKED) {
			PsyProgramStatusEnum status = mUserStatus.getProgramStatus();
			if (status == PsyProgramStatusEnum.TRIAL) {
				title.setText(R.string.hp_state_trial_lock_alert_title);
				message.setText(R.string.hp_state_trial_lock_alert_message);
			} else if (status == PsyProgramStatusEnum.PRO) {
				title.setText(R.string.hp_state_pro_lock_alert_title);
				message.setText(R.string.hp_state_pro_lock_alert_message);
			}
		}
	}

	private void initListAlertMessage(TextView title, ListView messageList) {
		title.setText(R.string.hp_state_freeze_alert1_title);
		String[] labels = getResources().getStringArray(R.array.hp_state_freeze_alert1_items);

		// No choice mode and a transparent selector keep rows from highlighting when touched.
		messageList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		messageList.setSelector(android.R.color.transparent);
		messageList.setAdapter(new ListAdapter(getActivity(), labels));
	}

	private void initButtons() {
		mNegativeButton.setText(R.string.hp_state_alert_later_btn);

		PsyProgramStatusEnum status = mUserStatus.getProgramStatus();

		// Only PRO status replaces the positive button text; other statuses keep the layout's
		// text.
		if (status == PsyProgramStatusEnum.PRO) {
			mPositiveButton.setText(R.string.hp_state_alert_upgrade_btn);
		}
	}

	/**
	 * Inflates a row on first use and caches its views in a ViewHolder stored as the row's tag, so
	 * recycled rows skip the lookups; each row shows labelsList[position].
	 */
	private class ListAdapter extends ArrayAdapter<String> {

		private Context context;
		private String[] labelsList;

		public ListAdapter(Context context, String[] labels) {
			super(context, R.layout.hp_states_list_item, labels);
			this.context = context;
			this.labelsList = labels;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hp_states_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.text = (TextView)convertView.findViewById(R.id.text);
				viewHolder.box = (CheckBox)convertView.findViewById(R.id.check_box);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			convertView.setTag(viewHolder);
			viewHolder.text.setText(labelsList[position]);

			return convertView;
		}

		public class ViewHolder {

			TextView text;
			CheckBox box;
		}
	}

	private void showProperView(View root) {
		// Makes the alert content block visible; the layout presumably keeps it hidden otherwise.
		root.findViewById(R.id.hp_state_alert_content).setVisibility(View.VISIBLE);
	}
}
