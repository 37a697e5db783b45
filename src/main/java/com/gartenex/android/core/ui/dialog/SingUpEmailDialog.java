/*
 * A sign-up dialog that collects a name, an email and a password. It checks them in that order
 * when the join button is tapped or when the keyboard Go action is used on the password field. It
 * hands the three strings to a ViewListener only when all three pass. Each failed check puts an
 * error on its field and moves focus there, and typing into the name or email field clears that
 * field's error. The close icon simply dismisses the dialog.
 */
package com.gartenex.android.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ValidationUtils;

public class SingUpEmailDialog extends Dialog implements OnEditorActionListener {

	/**
	 * Whole-string match through String.matches: 1 to 12 ASCII letters, digits or spaces, so "Ann
	 * Lee" passes, "Anne-Marie" fails on the hyphen, and a 13-character name fails on length.
	 */
	private static final String NAME_REGEXP = "[a-zA-Z0-9 ]{1,12}";
	/**
	 * Requires 4 to 12 ASCII letters or digits with no spaces or symbols, so "abc" is too short
	 * while "abc1" passes.
	 */
	private static final String PASSWORD_REGEXP = "[a-zA-Z0-9]{4,12}";
	
	private TextView mNameView;
	private TextView mEmailView;
	private TextView mPasswordView;
	/**
	 * Receives the validated values; it must be set through setViewListener before a submission
	 * passes validation, because onJoinNowClicked calls it without a null check.
	 */
	private ViewListener mViewListener;
	private VisualUtils mVisualUtils;

	public SingUpEmailDialog(Context context, int theme) {
		super(context, theme);
	}

	public SingUpEmailDialog(Context context) {
		super(context, R.style.LogoutDialog);
	}

	public void setViewListener(ViewListener viewListener) {
		this.mViewListener = viewListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.LogoutDialog;
		// Window features must be requested before setContentView below adds content, otherwise
		// the framework rejects the request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resizes the window when the soft keyboard opens so that the fields stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mVisualUtils = new VisualUtils(getContext());
		setContentView(R.layout.sign_up_email);
		mNameView = (EditText) findViewById(R.id.sign_up_name);
		mEmailView = (EditText) findViewById(R.id.sign_up_email);
		mPasswordView = (EditText) findViewById(R.id.sign_up_password);
		// Only the password field, the last input, routes its editor action to onEditorAction.
		mPasswordView.setOnEditorActionListener(this);

		Typeface tf = FontManager.getTypeFace(getContext(), FontManager.TYPE_FACE_OPEN_SANS, FontManager.TEXT_STYLE_REGULAR);
		mPasswordView.setTypeface(tf);

		findViewById(R.id.sign_up_close_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		mNameView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mNameView.setError(null);
			}
		});

		mEmailView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mEmailView.setError(null);
			}
		});
		
		
		
		findViewById(R.id.sign_up_join_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onJoinNowClicked();
			}
		});
	}
	
	/**
	 * Checks run in field order and stop at the first failure, so each attempt shows at most one
	 * new error; the keyboard is hidden only once all three pass, just before the listener call.
	 */
	private void onJoinNowClicked() {
		if (!validateName()) {
			mNameView.requestFocus();
			return;
		}
		if (!validateEmail()) {
			mEmailView.requestFocus();
			return;
		}
		if (!validatePassword()) {
			mPasswordView.requestFocus();
			return;
		}
		
		String name = mNameView.getText().toString();
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		mVisualUtils.hideKeyboard(mPasswordView);
		mViewListener.onJoinNowClicked(name, email, password);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			onJoinNowClicked();
			return true;
		}
		return false;
	}
	
	private boolean validateName() {
		String name = mNameView.getText().toString();
		// An empty name gets its own message rather than the generic invalid-name one.
		if (TextUtils.isEmpty(name)) {
			mNameView.setError(getContext().getResources().getString(
					R.string.welcome_sign_up_empty_name));
			return false;
		}
		if (!name.matches(NAME_REGEXP)) {
			mNameView.setError(getContext().getResources().getString(
					R.string.welcome_sign_up_invalid_name));
			return false;
		}
		return true;
	}

	private boolean validateEmail() {
		String email = mEmailView.getText().toString();
		// Email format rules live in ValidationUtils; an empty string is passed there too, with no
		// separate empty-field message.
		if (!ValidationUtils.isEmail(email)) {
			mEmailView.setError(getContext().getResources()
					.getString(R.string.welcome_sign_up_invalid_email));
			return false;
		}
		return true;
	}

	private boolean validatePassword() {
		String password = mPasswordView.getText().toString();
		if (!password.matches(PASSWORD_REGEXP)) {
			mPasswordView.setError(getContext().getResources().getString(
					R.string.welcome_sign_up_invalid_password));
			return false;
		}
		return true;
	}
	
	public interface ViewListener {
		void onJoinNowClicked(String name, String email, String password);
	}
}
