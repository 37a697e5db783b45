/*
 * Shows a web message, loaded from a URL or from inline data, either as a transparent dialog or
 * embedded in a layout, and turns the page's callbacks into app actions. onCreate reads the
 * wrapped parameters and registers for session data delivery events, onCreateView loads the page,
 * and onDestroy unregisters. Many actions depend on the host. Inside an activity that implements
 * IMainController, the fragment dismisses itself and calls that activity. Elsewhere it calls the
 * injected delegate, and for a close or a fresh trial result it navigates to the main controller
 * and finishes the current activity. Starting a trial shows a progress layer until onEvent reports
 * the delivery result.
 */
package com.gartenex.android.core.ui.fragment.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.AuthenticationNotAvailableException;
import com.gartenex.android.core.managers.device.DeviceManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.control.IMainController;
import com.gartenex.android.core.ui.control.MainControllerDelegate;
import com.gartenex.android.core.ui.fragment.BaseDialogFragment;
import com.gartenex.android.core.ui.model.WebMessageParams;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.ui.view.AbstractViewContainer;
import com.gartenex.android.core.ui.view.GoWebView;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.android.core.util.BusinessUtils;
import com.google.inject.Inject;

import java.util.EnumSet;
import java.util.HashMap;

public class WebMessageDialogFragment extends BaseDialogFragment implements GoWebView.ViewListener, IEventListener {
    private static final String ARGUMENT_WEB_MESSAGE = "web_message";
    
    @Inject
    private MainControllerDelegate mMainControllerDelegate;    
    
    @Inject
    private AuthenticationManager mAuthenticationManager;
    @Inject
    private BusinessUtils mBusinessUtils;    
    @Inject
    private DeviceManager mDeviceManager;
    @Inject
    private SessionDataManager mSessionDataManager;
    @Inject
    private ITracker mTracker;  
    
    /**
     * Set once in onCreate from the fragment arguments; loadWebView reads its auth flag, URL and
     * data.
     */
    private WebMessageParams mWebMessageParams;
    /**
     * Optional; onDismiss is its only caller in this class, and it always passes a null result.
     */
    private OnDismissListener mListener;
    
    private GoWebView mGoWebView;
    private VisualUtils mVisualUtils;
    
    /**
     * Creates a new WebMessageDialogFragment object for displaying the given web message.
     * @param webMessageParams wrapped parameters of the web message
     * @return the new fragment
     */
    public static WebMessageDialogFragment newInstance(ModelWrapper.Wrapper<WebMessageParams> webMessageParams) {
        WebMessageDialogFragment dialog = new WebMessageDialogFragment();
        dialog.setArguments(createFragmentArguments(webMessageParams));
        return dialog;
    }
    
    private static Bundle createFragmentArguments(ModelWrapper.Wrapper<WebMessageParams> webMessageParams) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_WEB_MESSAGE, webMessageParams);
        return bundle;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and before the event registration, so the parameters exist
        // before any delivery event or view creation can use them.
        mWebMessageParams = (WebMessageParams) getWrappedArgument(ARGUMENT_WEB_MESSAGE);
        super.onCreate(savedInstanceState);
        registerForEvents();
        mVisualUtils = new VisualUtils(getActivity());
        // STYLE_NO_FRAME with the app theme means the dialog draws no frame of its own around the
        // web layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }
    
    @Override
    public void onDestroy() {
        unregisterFromEvents();
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog. Only
        // the dialog case uses the transparent layout, which matches the transparent window
        // background set in onCreateDialog.
        int layout = getDialog() == null ? R.layout.web_message_dialog_fragment: R.layout.web_message_dialog_fragment_transparent;
        View rootView = inflater.inflate(layout,container,false);                
        mGoWebView = (GoWebView) rootView.findViewById(R.id.fragment_go_web_view);
        mGoWebView.setViewListener(this);
        // Loading starts here because it needs mGoWebView and its listener to be in place first.
        loadWebView();
        return rootView;
    }
    
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(transparentDrawable);
        return dialog;
    }
    
    @Override
    public void onCloseClicked() {
        dismissIfNeeded();
        // Outside the main controller, close opens the main controller and finishes the current
        // activity instead of dismissing.
        if (!isHostedByMainController()) {
            mMainControllerDelegate.navigateToMainController(getActivity());
            getActivity().finish();
        }
    }
    
    @Override
    public void onUpgradeSubscriptionClicked() {
        // Unlike the other handlers, this one dismisses regardless of the host before delegating
        // through getController.
        dismiss();
        getController().onUpgradeSubscriptionClicked(false);
    }
    
    @Override
    public void onContactUsClicked(String message) {
        dismissIfNeeded();
        ApplicationUtils.navigateToContactUs(getActivity(), mBusinessUtils, mDeviceManager, mSessionDataManager, message);
    }    
    
    @Override
    public void onRateUsClicked() {
        dismissIfNeeded();
        Intent marketIntent = ApplicationUtils.getGOMarketIntent();
        startActivity(marketIntent);        
    }
    
    @Override
    public void onStartTrialClicked(String serviceName) {
        // The progress layer stays visible until onEvent receives the delivery result for the
        // trial request.
        mGoWebView.showViewLayer(AbstractViewContainer.ViewLayer.PROGRESS);
        mSessionDataManager.startTrialSubscription(serviceName);
    }
    
    @Override
    public void onStartSession() {
        dismissIfNeeded();
        getController().onStartPsySessionClicked();
    }

    @Override
    public void onUpgradeAppClicked() {
        Intent marketIntent = ApplicationUtils.getGOMarketIntent();
        startActivity(marketIntent);
    }  
    
    @Override
    public void onChangePaceClicked() {
        dismissIfNeeded();
        getController().onChangePaceClicked();
        // Read after the controller has handled the click, then tracked with a " ms" suffix, so a
        // value of 86400000 is sent as "86400000 ms".
        long newRegularTime = mSessionDataManager.getCurrentSessionData().getRegular().getSessionParams().getTimeBeforeTrial();
        mTracker.trackEvent(ITracker.Event.CHANGE_PACE_DR_SHARP_CHANGE_BUTTON_CLICK, String.valueOf(newRegularTime) + " ms");
    }
    
    @Override
    public void onTrackGAEvent(String category, String action, String label, int value) {
        mTracker.trackEvent(ITracker.Event.CUSTOM_GA_EVENT, category, action, label, value);
    }
    
    @Override
    public void onEvent(IEvent event) {

        if (event instanceof SessionDataDeliveryEvent) {
            SessionDataDeliveryEvent sessionDataEvent = (SessionDataDeliveryEvent) event;
            // FAILED returns to the main layer and shows a network error toast. SUCCESSFUL_FRESH
            // does nothing more under the main controller; otherwise it opens the main controller
            // and finishes this activity. Any other result is ignored.
            switch(sessionDataEvent.getDeliveryResult()) {
                case FAILED:
                    mGoWebView.showViewLayer(AbstractViewContainer.ViewLayer.MAIN);
                    mVisualUtils.showToast(getResources().getString(R.string.server_error_network));
                    break;
                case SUCCESSFUL_FRESH:
                    if (isHostedByMainController()) {
                        return;
                    }
                    mMainControllerDelegate.navigateToMainController(getActivity());
                    getActivity().finish();                    
                    break;
                default:
                    break;
            }
        }          
        
    }    
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is notified before the home page refresh, always with a null result.
        if (mListener != null) mListener.OnDismiss(this, null);
        if (isHostedByMainController()) {
            // While hosted by the main controller, the home page is refreshed after every
            // dismissal.
            getController().onRefreshHomePageClicked();
        }
    }
    
    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }
    
    private void loadWebView() {
        // Returns without loading anything when the manager was not injected, leaving the web view
        // empty.
        if (mAuthenticationManager == null) {
            return;
        }        
        HashMap<String, String> headers = new HashMap<String, String>();
        // Authenticated messages need both the user token and the device token in the headers. If
        // they are unavailable, the dialog is dismissed and nothing loads.
        if (mWebMessageParams.isAuthenticated()) {
            try {
                mAuthenticationManager.addAuthenticationHeaders(headers,
                        EnumSet.of(AuthType.USER_TOKEN, AuthType.DEVICE_TOKEN));
            } catch (AuthenticationNotAvailableException e) {
                e.printStackTrace();
                dismiss();
                return;
            }
        }
        // A non-empty URL takes precedence and is loaded with the headers. An empty or null URL
        // falls back to inline data, which is loaded without headers.
        if (!TextUtils.isEmpty(mWebMessageParams.getUrl())) {
            mGoWebView.loadUrl(mWebMessageParams.getUrl(), headers);
        } else {
            mGoWebView.loadData(mWebMessageParams.getData());
        }
    }
    
    private void registerForEvents() {
        // Null-checked like unregisterFromEvents, so an uninjected manager simply skips
        // registration. The event key and listener here must match the ones removed in onDestroy.
        if (mSessionDataManager != null) {
            mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
    }

    private void unregisterFromEvents() {
        if (mSessionDataManager != null) {
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
    }
    
    protected IMainController getController() {
        // Throws once the fragment is detached, so every handler that calls this needs an attached
        // activity. An activity implementing IMainController is used directly; otherwise the
        // injected delegate is used.
        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            throw new IllegalStateException("fragment is not attached to any activity");
        }
        if (parentActivity instanceof IMainController) {
            return (IMainController) parentActivity;
        }
        return mMainControllerDelegate;
    }    
    
    /**
     * Used by handlers that should close the message only when it is shown inside the main
     * controller.
     */
    private void dismissIfNeeded() {
        if (isHostedByMainController()) {
            dismiss();
        }
    }
    
    private boolean isHostedByMainController() {
        return getActivity() instanceof IMainController;
    }       
    
    /**
     * Notified from onDismiss with this fragment and a result object.
     */
    public static interface OnDismissListener {
        public void OnDismiss(WebMessageDialogFragment fragment, Object result);
    }

    
}
