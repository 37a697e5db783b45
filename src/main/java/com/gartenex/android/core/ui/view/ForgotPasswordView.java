/*
 * Forgot-password form with two states sharing one button. The first valid submit, by button or
 * Enter, swaps the description for a thank-you text containing the email, hides the field,
 * relabels the button OK and reports the email to the listener; from then on the same button asks
 * the listener to dismiss. The isOkButton flag carries this state and is never cleared here, so a
 * view submits at most once. A listener must be set before the user can act.
 */
package com.gartenex.android.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ValidationUtils;

public class ForgotPasswordView extends AbstractViewContainer implements View.OnClickListener, TextView.OnEditorActionListener {
    public interface ViewListener
    {
        void onSubmitPasswordClicked(String email);
        void onDismissButtonClicked();
    }

    private VisualUtils mVisualUtils;
    private ViewListener mViewListener;
    private Context mContext;
    private CustomTextView mDescriptionView;
    private EditText mEmailView;
    private CustomTextView mSubmitBtn;

    /**
     * False until a valid submit; true means the button now dismisses instead of submitting.
     */
    private boolean isOkButton;

    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mVisualUtils = new VisualUtils(mContext);
    }

    public void setViewListener(ViewListener viewListener)
    {
        mViewListener = viewListener;
    }

    @Override
    protected View createMainView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_forgot_password, null);
        mDescriptionView = (CustomTextView) rootView.findViewById(R.id.forgot_description);
        mEmailView = (EditText) rootView.findViewById(R.id.forgot_email);
        mEmailView.setOnEditorActionListener(this);
        mSubmitBtn = (CustomTextView) rootView.findViewById(R.id.forgot_submit_btn);
        mSubmitBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onRetryButtonClicked()
    {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_submit_btn) {
            if(isOkButton)
                onDismissButtonClicked();
            else
                onSubmitBtnClickListener();

        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Enter (IME_NULL) submits. Returning true consumes the action. Once isOkButton is set,
        // further actions are consumed without submitting again.
        if (id == R.id.fragment_forgot_password || id == EditorInfo.IME_NULL) {
            if (!isOkButton)
                onSubmitBtnClickListener();
            return true;
        }

        return false;
    }

    /**
     * Validation comes first: an invalid email leaves the form and isOkButton untouched and puts
     * the cursor back in the field. The flag is set before the listener call, so any later click
     * on the same button dismisses rather than submitting again.
     */
    private void onSubmitBtnClickListener(){
        if (!validateEmail()) {
            mEmailView.requestFocus();
            return;
        }
        isOkButton = true;

        String email = mEmailView.getText().toString();
        String text = String.format(getResources().getString(R.string.welcome_forgot_thank_description),
                email);
        mDescriptionView.setText(text);
        // INVISIBLE rather than GONE keeps the field's space, so the rest of the layout does not
        // shift.
        mEmailView.setVisibility(View.INVISIBLE);

        mSubmitBtn.setText(getResources().getString(R.string.welcome_forgot_ok));

        mVisualUtils.hideKeyboard(mEmailView);

        mViewListener.onSubmitPasswordClicked(email);
    }
    private void onDismissButtonClicked(){
        mViewListener.onDismissButtonClicked();

    }
    /**
     * Returns false and shows an inline error on the field when ValidationUtils rejects the text;
     * nothing else changes.
     */
    private boolean validateEmail() {
        String text = mEmailView.getText().toString();
        if (!ValidationUtils.isEmail(text)) {
            mEmailView.setError(getResources().getString(R.string.welcome_forgot_invalid_email));
            return false;
        }
        return true;
    }


}
