/*
 * Email and password login form whose result arrives asynchronously. A submit, by the login button
 * or Enter in the password field, validates the email and then the password, switches to PROGRESS,
 * hides the keyboard and hands the credentials to the listener. The outcome comes back as a
 * LogInEvent from AuthenticationManager, which this view listens to only while attached to a
 * window; the results INVALID_CREDENTIALS, LOCKED, FAILED_INTERNAL and FAILED_NETWORK each return
 * to MAIN with a toast. The create-account and forgot-password links go straight to the listener.
 */
package com.gartenex.android.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.LogInEvent;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.ValidationUtils;
import com.google.inject.Inject;

public class LoginView extends AbstractViewContainer implements View.OnClickListener, TextView.OnEditorActionListener, IEventListener
{
    public interface ViewListener
    {
        public void onLoginBtnClicked(String userName, String password);
        public void onForgotPasswordClicked();
        public void onCreateAccountClicked();
    }

    /**
     * Read in registerForEvents and unregisterFromEvents, so it must be set before the view is
     * attached.
     */
    @Inject
    private AuthenticationManager mAuthenticationManager;

    private Context mContext;
    private EditText mEmailView;
    private EditText mPasswordView;
    private ViewListener mViewListener;
    private VisualUtils mVisualUtils;

    private final static String BASIC_INFO = "basic_info";


    public LoginView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mVisualUtils = new VisualUtils(mContext);
    }

    public void setViewListener(ViewListener viewListener)
    {
        mViewListener = viewListener;
    }

    @Override
    protected View createMainView()
    {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_login, null);
        rootView.findViewById(R.id.login_create_account).setOnClickListener(this);
        rootView.findViewById(R.id.login_forgot_password).setOnClickListener(this);
        mEmailView = (EditText) rootView.findViewById(R.id.login_email);
        mPasswordView = (EditText) rootView.findViewById(R.id.login_password);
        mPasswordView.setOnEditorActionListener(this);
        Typeface typeFace = FontManager.getTypeFace(mContext, FontManager.TYPE_FACE_OPEN_SANS, FontManager.TEXT_STYLE_REGULAR);
        mPasswordView.setTypeface(typeFace);

        rootView.findViewById(R.id.login_btn).setOnClickListener(this);


        return rootView;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registration is tied to attach and detach so a view that has left the window receives no
        // login results.
        registerForEvents();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        unregisterFromEvents();
        super.onDetachedFromWindow();
    }

    @Override
    public void onEvent(IEvent event)
    {
        // Any other event type is ignored; the cast below relies on this check.
        if (!event.getType().equals(LogInEvent.LOGIN_RESULT))
        {
            return;
        }

        LogInEvent logInEvent = (LogInEvent) event;
        LogInEvent.LoginResult loginResult = logInEvent.getLoginResult();

        // A result matching none of these four branches leaves the layer unchanged and shows no
        // toast.
        if (loginResult == LogInEvent.LoginResult.INVALID_CREDENTIALS)
        {
            showViewLayer(ViewLayer.MAIN);
            mVisualUtils.showToast(R.string.user_authentication_wrong_credentials);
        }
        else if (loginResult == LogInEvent.LoginResult.LOCKED)
        {
            showViewLayer(ViewLayer.MAIN);
            mVisualUtils.showToast(R.string.user_authentication_locked);
        }
        else if (loginResult == LogInEvent.LoginResult.FAILED_INTERNAL)
        {
            // The status code is passed as a format argument for the internal-error message.
            mVisualUtils.showToast(R.string.server_error_internal, logInEvent.getStatusCode());
            showViewLayer(ViewLayer.MAIN);
        }
        else if (loginResult == LogInEvent.LoginResult.FAILED_NETWORK)
        {
            mVisualUtils.showToast(R.string.server_error_network);
            showViewLayer(ViewLayer.MAIN);
        }
    }

    @Override
    protected void onRetryButtonClicked()
    {

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.login_btn)
            attemptLogin();
        else if (id == R.id.login_create_account){
            // Both links require a listener to have been set beforehand.
            mViewListener.onCreateAccountClicked();
        }else if(id == R.id.login_forgot_password){
            mViewListener.onForgotPasswordClicked();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
    {
        // Only the password field has this listener, so Enter there (IME_NULL) submits; returning
        // true consumes the action.
        if (id == R.id.fragment_container || id == EditorInfo.IME_NULL)
        {
            attemptLogin();
            return true;
        }

        return false;
    }

    /**
     * Email is checked first, so when both fields are bad only the email error is shown and
     * focused. PROGRESS is shown before the listener call so the form stays covered until onEvent
     * switches back.
     */
    private void attemptLogin() {

        if (!validateEmail()) {
            mEmailView.requestFocus();
            return;
        }

        if (!validatePassword())
        {
            mPasswordView.requestFocus();
            return;
        }

        String userName = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        showViewLayer(ViewLayer.PROGRESS);
        mVisualUtils.hideKeyboard(mPasswordView);
        mViewListener.onLoginBtnClicked(userName, password);
    }

    private boolean validateEmail() {
        String text = mEmailView.getText().toString();
        if (!ValidationUtils.isEmail(text)) {
            mEmailView.setError(getResources().getString(R.string.welcome_login_invalid_email));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked: any non-empty text, even a single space, passes.
     */
    private boolean validatePassword() {

        String passwordText = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(passwordText))
        {
            mPasswordView.setError(getResources().getString(R.string.welcome_login_empty_password));
            return false;
        }
        return true;
    }

    private void registerForEvents()
    {
        mAuthenticationManager.addListener(LogInEvent.LOGIN_RESULT, this);
    }

    private void unregisterFromEvents()
    {
        mAuthenticationManager.removeListener(LogInEvent.LOGIN_RESULT, this);
    }
}
