/*
 * Shows a frameless full-theme confirmation dialog with a confirm and a cancel button. The host
 * sets a ButtonClickListener after creating the dialog with newInstance. Confirm passes the dialog
 * to that listener, or dismisses it if no listener is set. Cancel always dismisses.
 */
package com.gartenex.android.core.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gartenex.android.R;

/**
 * Asks the user to confirm a "yes" to the questionnaire's medical question. Confirm calls the
 * listener, which dismisses the dialog itself; back only closes the dialog.
 */
public class QuestionnaireAlertDialog extends DialogFragment {

    /**
     * Receives the dialog, so the handler can dismiss it once it has acted.
     */
    public interface ButtonClickListener {

        void onClick(DialogFragment dialog);
    }

    private ButtonClickListener mButtonClickListener;

    /**
     * Carries an empty argument bundle; the dialog takes no parameters.
     */
    public static QuestionnaireAlertDialog newInstance() {
        Bundle args = new Bundle();

        QuestionnaireAlertDialog fragment = new QuestionnaireAlertDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the app theme, so the inflated layout alone defines the dialog's look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this happens
        // before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = inflater.inflate(R.layout.questionnaire_alert_dialog, container, false);

        root.findViewById(R.id.questionnaire_alert_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(QuestionnaireAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        root.findViewById(R.id.questionnaire_alert_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    /**
     * Not kept in the arguments, so a dialog recreated by the system has no listener until it is
     * set again and then just dismisses on confirm.
     */
    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        mButtonClickListener = buttonClickListener;
    }
}
