/*
 * Asks the user whether to restart or cancel, in a plain Dialog with a custom layout and
 * transparent window. Each button dismisses the dialog first and then calls the matching Listener
 * method, if one is set. The content view is animated in once the dialog is attached to its
 * window.
 */
package com.gartenex.android.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.VisualUtils;

public class ForecastRestartDialog extends Dialog {

	public interface Listener {

		void onRestart();

		void onCancel();
	}

	private View mContentView;
	private Listener mListener;

	public ForecastRestartDialog(Context context) {
		super(context, R.style.LogoutDialog);
	}

	public ForecastRestartDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getAttributes().windowAnimations = R.style.LogoutDialog;
		// The title feature must be requested before setContentView adds content to the window.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_forecast_restart);

		// Kept for onAttachedToWindow, which animates it.
		mContentView = findViewById(R.id.content);

		View restartButton = findViewById(R.id.restart);
		CustomTextView cancelButton = (CustomTextView)findViewById(R.id.cancel);

		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed before notifying, so the listener runs with the dialog already
				// closing; with no listener the tap only closes it.
				dismiss();

				if (mListener != null) {
					mListener.onRestart();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();

				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Relies on mContentView having been found in onCreate.
		VisualUtils.animatePortraitDialogContentView(getContext(), mContentView);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}
}
