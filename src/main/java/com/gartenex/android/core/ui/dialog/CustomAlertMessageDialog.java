/*
 * Shows a frameless dialog with a title, a message and up to four tappable text views: negative,
 * neutral and positive buttons plus a label. Each can be set either by string resource id or by
 * plain string. Setters store values in fields and write them to the views at once only when the
 * views already exist. onViewCreated reads the same fields, so configuration works both before and
 * after the dialog is shown. Tapping a view that has a listener reports its button id and then
 * dismisses. Message links are added only when a movement method was set before the view was
 * created.
 */
package com.gartenex.android.core.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gartenex.android.R;

public class CustomAlertMessageDialog extends DialogFragment {

	public interface ButtonClickListener {

		void onClick(int buttonId, DialogFragment dialog);
	}

	/**
	 * Ids handed back through ButtonClickListener.onClick, so one listener shared by several views
	 * can tell which one was tapped.
	 */
	public static final int BUTTON_NEGATIVE = 1;
	public static final int BUTTON_NEUTRAL = 0;
	public static final int BUTTON_POSITIVE = 2;
	public static final int LABEL = 3;

	/**
	 * -1 means no resource id was given; wherever both an id and a string are set, the id wins.
	 */
	private int mTitleId = -1;
	private int mMessageId = -1;
	private int mNegativeButtonTextId = -1;
	private int mNeutralButtonTextId = -1;
	private int mPositiveButtonTextId = -1;
	private int mLabelTextId = -1;

	private String mTitle;
	private String mMessage;
	private String mNegativeButtonText;
	private String mNeutralButtonText;
	private String mPositiveButtonText;
	private String mLabelText;

	/**
	 * These stay null until onViewCreated runs; the setters test them to decide whether to update
	 * the screen immediately or only store the value.
	 */
	private TextView mTitleView;
	private TextView mMessageView;
	private TextView mNegativeButton;
	private TextView mNeutralButton;
	private TextView mPositiveButton;
	private TextView mLabel;

	private ButtonClickListener mNegativeButtonListener;
	private ButtonClickListener mNeutralButtonListener;
	private ButtonClickListener mPositiveButtonListener;
	private ButtonClickListener mLabelClickListener;

	private MovementMethod mMovementMethod;

	public static CustomAlertMessageDialog newInstance() {
		Bundle args = new Bundle();

		CustomAlertMessageDialog fragment = new CustomAlertMessageDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the platform dialog frame, so only the inflated layout, drawn with
		// the app theme, is visible.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to run before the window gets content, which is why it comes before
		// inflation; the transparent background lets the layout's own shape define the dialog's
		// edges.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(R.layout.dialog_custom_alert_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTitleView = (TextView)view.findViewById(R.id.title);
		mMessageView = (TextView)view.findViewById(R.id.message);
		mNegativeButton = (TextView)view.findViewById(R.id.negative_button);
		mNeutralButton = (TextView)view.findViewById(R.id.neutral_button);
		mPositiveButton = (TextView)view.findViewById(R.id.positive_button);
		mLabel = (TextView)view.findViewById(R.id.label);
		// Recolours the label while it is pressed; see CustomTouchListener.
		mLabel.setOnTouchListener(new CustomTouchListener());

		// Id before string: after setTitleId(R.string.a) and setTitle("b"), the resource text is
		// shown, because mTitleId is no longer -1.
		if (mTitleId != -1) {
		mTitleView.setText(mTitleId);
		} else {
			mTitleView.setText(mTitle);
		}
		if (mMessageId != -1) {
			mMessageView.setText(mMessageId);
		} else {
			mMessageView.setText(mMessage);
		}

		// Re-applied here because setters called before the view existed only stored their values,
		// since setUpButton skips a null view.
		setUpButton(mNegativeButton, mNegativeButtonTextId, mNegativeButtonText, BUTTON_NEGATIVE, mNegativeButtonListener);
		setUpButton(mNeutralButton, mNeutralButtonTextId, mNeutralButtonText, BUTTON_NEUTRAL, mNeutralButtonListener);
		setUpButton(mPositiveButton, mPositiveButtonTextId, mPositiveButtonText, BUTTON_POSITIVE, mPositiveButtonListener);
		setUpButton(mLabel, mLabelTextId, mLabelText, LABEL, mLabelClickListener);

		// Must run after the message text is set, because it wraps whatever text the view
		// currently holds.
		setUpMovementMethod(mMessageView, mMovementMethod);
	}

	public void setTitleId(int titleId) {
		mTitleId = titleId;
		if (mTitleView != null) {
			mTitleView.setText(mTitleId);
		}
	}

	public void setTitle(String title) {
		mTitle = title;
		if (mTitleView != null) {
			mTitleView.setText(mTitle);
		}
	}

	public void setMessageId(int messageId) {
		mMessageId = messageId;
		if (mMessageView != null) {
			mMessageView.setText(mMessageId);
		}
	}

	public void setMessage(String message) {
		mMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(mMessage);
		}
	}

	/**
	 * The stored string is passed along too, so setUpButton can resolve id-versus-string
	 * precedence against whatever was set earlier.
	 */
	public void setNegativeButton(int textId, ButtonClickListener listener) {
		mNegativeButtonTextId = textId;
		mNegativeButtonListener = listener;
		setUpButton(mNegativeButton, mNegativeButtonTextId, mNegativeButtonText, BUTTON_NEGATIVE, mNegativeButtonListener);
	}

	public void setNegativeButton(String text, ButtonClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
		setUpButton(mNegativeButton, mNegativeButtonTextId, mNegativeButtonText, BUTTON_NEGATIVE, mNegativeButtonListener);
	}

	public void setNeutralButton(int textId, ButtonClickListener listener) {
		mNeutralButtonTextId = textId;
		mNeutralButtonListener = listener;
		setUpButton(mNeutralButton, mNeutralButtonTextId, mNeutralButtonText, BUTTON_NEUTRAL, mNeutralButtonListener);
	}

	public void setNeutralButton(String text, ButtonClickListener listener) {
		mNeutralButtonText = text;
		mNeutralButtonListener = listener;
		setUpButton(mNeutralButton, mNeutralButtonTextId, mNeutralButtonText, BUTTON_NEUTRAL, mNeutralButtonListener);
	}

	public void setPositiveButton(int textId, ButtonClickListener listener) {
		mPositiveButtonTextId = textId;
		mPositiveButtonListener = listener;
		setUpButton(mPositiveButton, mPositiveButtonTextId, mPositiveButtonText, BUTTON_POSITIVE, mPositiveButtonListener);
	}

	public void setPositiveButton(String text, ButtonClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
		setUpButton(mPositiveButton, mPositiveButtonTextId, mPositiveButtonText, BUTTON_POSITIVE, mPositiveButtonListener);
	}

	public void setLabel(int textId, ButtonClickListener listener) {
		mLabelTextId = textId;
		mLabelClickListener = listener;
		setUpButton(mLabel, mLabelTextId, mLabelText, LABEL, mLabelClickListener);
	}

	public void setLabel(String text, ButtonClickListener listener) {
		mLabelText = text;
		mLabelClickListener = listener;
		setUpButton(mLabel, mLabelTextId, mLabelText, LABEL, mLabelClickListener);
	}

	/**
	 * A null view means the view is not created yet, and the stored fields are applied later in
	 * onViewCreated. With neither id nor text the view is GONE. With a null listener a tap does
	 * nothing and the dialog stays open; otherwise the listener runs before dismiss.
	 */
	private void setUpButton(TextView button, int textId, String labelText, final int buttonId, final ButtonClickListener clickListener) {
		if (button != null) {
			if (textId == -1 && labelText == null) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
				if (textId != -1) {
					button.setText(textId);
				} else {
					button.setText(labelText);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (clickListener != null) {
							clickListener.onClick(buttonId, CustomAlertMessageDialog.this);
							dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * Copies the message into a SpannableString, marks web URLs, email addresses, phone numbers
	 * and map addresses as link spans, then installs the movement method so those spans respond to
	 * touch.
	 */
	private void setUpMovementMethod(TextView messageView, MovementMethod movementMethod) {
		if (mMovementMethod != null) {
			SpannableString s = new SpannableString(messageView.getText());
			Linkify.addLinks(s, Linkify.ALL);
			messageView.setText(s);
			messageView.setMovementMethod(movementMethod);
		}
	}

	/**
	 * @param movementMethod Movement method, with links handling
	 */
	public void setMovementMethod(MovementMethod movementMethod) {
		// Only stored here; it takes effect when onViewCreated runs, so calling it later does not
		// linkify an already shown message.
		mMovementMethod = movementMethod;
	}

	/**
	 * ACTION_DOWN turns the text blue, and ACTION_UP or ACTION_CANCEL turns it black; returning
	 * false leaves the event unconsumed, so the click listener still fires.
	 */
	public class CustomTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
	                ((TextView)v).setTextColor(getResources().getColor(R.color.main_blue_color));
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
	                ((TextView)v).setTextColor(Color.BLACK);
                    break;
                }
            }

            return false;
        }
    }
}
