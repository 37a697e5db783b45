/*
 * Runs a payment screen: a pager of pages built from string resources, filled with two product
 * offers once the billing service returns them. onCreate registers this fragment for purchase and
 * session-data events, onCreateView builds the pager and shows the loader, and onActivityCreated
 * connects the purchase manager. From there onEvent drives the flow: on connection it requests
 * details for the session's subscriptions, on retrieval it rebuilds the pages with product titles,
 * and on confirmation success it refreshes session data. Failures hide the loader and show
 * blocking alerts. onDestroy unregisters the listeners and onDetach disconnects the manager,
 * mirroring the setup calls.
 */
package com.gartenex.android.core.ui.fragment.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenex.android.R;
import com.gartenex.android.core.common.eventdispatcher.IEvent;
import com.gartenex.android.core.common.eventdispatcher.IEventListener;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySubscription;
import com.gartenex.android.core.managers.purchase.PurchaseEvent;
import com.gartenex.android.core.managers.purchase.PurchaseManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataDeliveryEvent;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.service.backend.response.PurchaseProduct;
import com.gartenex.android.core.ui.component.CustomProgressDialog;
import com.gartenex.android.core.ui.component.PageIndicator;
import com.gartenex.android.core.ui.control.IPaymentController;
import com.gartenex.android.core.ui.fragment.common.AbstractMainFragment;
import com.gartenex.android.core.ui.model.PaymentPage;
import com.gartenex.android.core.ui.util.VisualUtils;
import com.gartenex.android.core.util.Log;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payment screen that listens for purchase and session data events.
 */
public class PaymentFragment extends AbstractMainFragment implements IEventListener, IPaymentController {

    /**
     * Arguments key holding the first-time flag; written by newInstance and read back in
     * onCreateView.
     */
    private static final String PURCHASE_IS_FIRST_TIME_SHOWN_KEY = "PURCHASE_IS_FIRST_TIME_SHOWN_KEY";
    /**
     * Substring stripped from each product title before it is joined with the price on the pages.
     */
    private static final String GLASSES_OFF_PRODUCT_STRING = "(GarteNex)";
    /**
     * Only checked for null, so loader calls do nothing until the view has been inflated.
     */
    private View mContent;
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private PagerAdapter mPagerAdapter;
    /**
     * Passed unchanged to every page fragment the adapter creates.
     */
    private boolean mIsFirstTime;

    @Inject
    private ITracker mTracker;

    @Inject
    private PurchaseManager mPurchaseManager;

    /**
     * Session snapshot taken in onCreateView; its subscription list is what gets sent to the
     * billing service on connect.
     */
    private PsyData mPsyData;

    @Inject
    private SessionDataManager mSessionDataManager;
    /**
     * Null until PRODUCTS_RETRIEVED arrives; index 0 backs the first purchase button and index 1
     * the second.
     */
    private List<PurchaseProduct> mProducts;
    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog once a purchase payload event
     * arrives.
     */
    private CustomProgressDialog mProgressDialog;
    private VisualUtils mVisualUtils;

    /**
     * Factory that stores the first-time flag in the arguments bundle, which the fragment reads
     * back when it builds its view.
     */
    public static PaymentFragment newInstance(boolean isFirstTime) {
        final Bundle args = new Bundle();
        final PaymentFragment paymentFragment = new PaymentFragment();
        args.putBoolean(PURCHASE_IS_FIRST_TIME_SHOWN_KEY, isFirstTime);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mVisualUtils = new VisualUtils(getActivity());
        // Falls back to false when the fragment was created without the key.
        mIsFirstTime = getArguments().getBoolean(PURCHASE_IS_FIRST_TIME_SHOWN_KEY, false);

        final View view = inflater.inflate(R.layout.payment_fragment, null);
        mContent = view.findViewById(R.id.content);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Pages are built here while mProducts is still null, so they carry no product titles
        // until onProductsRetrieved replaces the list.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), getPages(), mViewPager);

        // Keeps up to three pages on either side of the current one instantiated, which covers the
        // three payment pages that getPages builds from the images array.
        final int limit = 3;
        mViewPager.setOffscreenPageLimit(limit);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0, true);

        mPageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mViewPager);

        VisualUtils.enhanceViewPager(mViewPager);

        // When the manager is absent, mPsyData stays null.
        if (null != mSessionDataManager) {
            mPsyData = mSessionDataManager.getCurrentSessionData();
        }

        // The loader stays up until products arrive or an error or empty subscription list hides
        // it.
        showLoader();

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the view exists and is undone in onDestroy, so events are
        // received for the whole fragment lifetime.
        registerForEvents();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != mPurchaseManager) {
            // Starts the billing connection; its outcome comes back through onEvent.
            mPurchaseManager.connect(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        unregisterFromEvents();
        super.onDestroy();
    }

    /**
     * Show loading
     */
    private void showLoader() {
        // Before onCreateView the adapter is null, so this is a no-op; afterwards it reaches only
        // page fragments already created.
        if (mContent != null && mPagerAdapter != null) {
            mPagerAdapter.showLoader();
        }
    }

    /**
     * Hide loading
     */
    private void hideLoader() {
        if (mContent != null && mPagerAdapter != null) {
            mPagerAdapter.hideLoader();
        }
    }

    private void registerForEvents() {
        // Listeners are added only when both managers exist, and unregisterFromEvents checks the
        // same pair, so the two calls stay symmetric.
        if (mPurchaseManager != null && mSessionDataManager != null) {
            mPurchaseManager.addListener(PurchaseEvent.PURCHASE_RESULT, this);
            mSessionDataManager.addListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
    }

    private void unregisterFromEvents() {
        if (mPurchaseManager != null && mSessionDataManager != null) {
            mPurchaseManager.removeListener(PurchaseEvent.PURCHASE_RESULT, this);
            mSessionDataManager.removeListener(SessionDataDeliveryEvent.DELIVERY_RESULT, this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != mPurchaseManager) {
            // Pairs with the connect call in onActivityCreated.
            mPurchaseManager.disconnect();
        }
    }

    /**
     * Let the purchase manager handle the purchase result first,
     * otherwise fall back to the default handling
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The purchase manager gets the first chance at the result; only requests it does not
        // consume go to the default handling.
        boolean isHandled = mPurchaseManager.handlePurchaseResponse(requestCode, resultCode, data);
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEvent(final IEvent event) {
        // Two independent checks; an event that is neither type is ignored, as are purchase
        // results without a case below.
        if (event instanceof PurchaseEvent) {
            final PurchaseEvent result = (PurchaseEvent) event;
            switch (result.getPurchaseResult()) {
                case PURCHASE_SERVICE_CONNECTED: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_SERVICE_CONNECTED ");
                    onPurchaseServiceConnected();
                    break;
                }
                case PRODUCTS_RETRIEVED: {
                    Log.d("BILLING_SERVICE onEvent PRODUCTS_RETRIEVED ");
                    onProductsRetrieved(result);
                    break;
                }
                case PURCHASE_CONFIRMATION_FAILED: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_CONFIRMATION_FAILED ");
                    onPurchaseConfirmationFail();
                    break;
                }
                case PURCHASE_CONFIRMATION_SUCCESS: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_CONFIRMATION_SUCCESS ");
                    onPurchaseConfirmationSuccess();
                    break;
                }
                case PURCHASE_CANCELED: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_CANCELED ");
                    onPurchaseCancelled();
                    break;
                }
                case PURCHASE_PAYLOAD_FAILED: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_PAYLOAD_FAILED ");
                    onPurchasePayloadFailed();
                    break;
                }
                case PURCHASE_PAYLOAD_SUCCESS: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_PAYLOAD_SUCCESS ");
                    onPurchasePayloadSuccess();
                    break;
                }
                case PURCHASE_SUCCESS: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_SUCCESS ");
                    onPurchaseSuccess();
                    break;
                }
                case PURCHASE_NOT_SUPPORTED: {
                    Log.d("BILLING_SERVICE onEvent PURCHASE_NOT_SUPPORTED ");
                    onPurchaseNotSupported();
                    break;
                }
            }
        }
        if (event instanceof SessionDataDeliveryEvent) {
            final SessionDataDeliveryEvent sessionDataDeliveryEvent = (SessionDataDeliveryEvent) event;
            switch (sessionDataDeliveryEvent.getDeliveryResult()) {
                // A result served from cache counts as a failed refresh; any other result, such as
                // a fresh delivery, is not handled here and leaves the loader as it is.
                case FAILED:
                case SUCCESSFUL_CACHE:
                    onSessionDataRefreshFailed();
                    break;
            }
        }
    }

    /**
     * Show error
     */
    private void onPurchaseNotSupported() {
        hideLoader();
        showPurchaseNotSupportedAlert();
    }

    /**
     * Show loading on purchase success
     */
    private void onPurchaseSuccess() {
        // The loader stays up while the purchase is confirmed; confirmation failure hides it, and
        // confirmation success triggers a session refresh.
        showLoader();
    }

    /**
     * Hide loading on purchase cancelled
     */
    private void onPurchaseCancelled() {
        hideLoader();
    }

    /**
     * Show error on purchase payload fail
     */
    private void onPurchasePayloadFailed() {
        hideLoader();
        dismissProgressDialog();
        // Unlike confirmation failure, a payload failure only shows a toast, so the user stays on
        // the pager and can try again.
        mVisualUtils.showToast(R.string.purchase_err_description);
    }

    /**
     * Purchase payload was send successfully
     */
    @SuppressWarnings("squid:S1607")
    private void onPurchasePayloadSuccess() {
        // Only the progress dialog is closed here; the page loaders are left untouched.
        dismissProgressDialog();
    }

    /**
     * Show current product purchase process
     */
    private void showProgressDialog() {
        mProgressDialog = CustomProgressDialog.show(getActivity(), false);
    }

    /**
     * Hide then destroy loading dialog
     */
    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog was actually showing; showProgressDialog
        // overwrites it anyway on the next purchase.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Fill list with products data
     *
     * @param result retrieved products
     */
    private void onProductsRetrieved(final PurchaseEvent result) {
        // Unchecked cast: for this result the event object must hold a list of PurchaseProduct.
        mProducts = (List<PurchaseProduct>) result.getObject();
        Log.d("BILLING_SERVICE onProductsRetrieved " + Arrays.toString(mProducts.toArray()));
        // Rebuilds the pages now that mProducts is set, so existing page fragments receive product
        // titles.
        mPagerAdapter.updatePageList(getPages());

        for (PurchaseProduct purchaseProduct : mProducts) {
            // One impression is tracked per retrieved product.
            mTracker.trackEvent(ITracker.Event.PRODUCT_IMPRESSION, purchaseProduct);
        }
    }

    /**
     * Update user session
     */
    private void onPurchaseConfirmationSuccess() {
        // The refresh result comes back as a SessionDataDeliveryEvent; failed or cached delivery
        // then raises the retry alert.
        mSessionDataManager.refreshSessionData();
    }

    /**
     * Show error alert to user
     */
    private void onPurchaseConfirmationFail() {
        hideLoader();
        showPurchaseConfirmationFailAlert();
    }

    /**
     * Hide loading and show error alert on session data refresh failure
     */
    private void onSessionDataRefreshFailed() {
        hideLoader();
        showSessionDataRefreshFailAlert();
    }

    /**
     * Show alert offering to resend the purchase confirmation or leave
     */
    private void showPurchaseConfirmationFailAlert() {
        // Non-cancelable, so the user must choose: the negative button shows the loader and
        // resends the stored confirmation, while the positive button finishes the activity.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase_err_title)
                .setCancelable(false)
                .setMessage(R.string.purchase_err_description)
                .setNegativeButton(R.string.purchase_err_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showLoader();
                        resendConfirmation();
                    }
                })
                .setPositiveButton(R.string.purchase_err_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Show alert offering to refresh session data again or leave
     */
    private void showSessionDataRefreshFailAlert() {
        // Same choice as the confirmation alert, but the retry requests a new session data
        // refresh, which reports back through onEvent again.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase_err_title)
                .setCancelable(false)
                .setMessage(R.string.purchase_err_description)
                .setNegativeButton(R.string.purchase_err_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showLoader();
                        mSessionDataManager.refreshSessionData();
                    }
                })
                .setPositiveButton(R.string.purchase_err_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Show alert that purchasing is not supported, offering to reconnect or dismiss
     */
    private void showPurchaseNotSupportedAlert() {
        // The retry button reconnects the purchase manager and restarts the connection flow. The
        // other button hands off to the vision evaluation summary controller when one exists;
        // otherwise it closes the dialog only if a general controller exists, and with neither it
        // does nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase_err_not_supported_title)
                .setCancelable(false)
                .setMessage(R.string.purchase_err_not_supported_description)
                .setNegativeButton(R.string.purchase_err_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showLoader();
                        mPurchaseManager.connect(getActivity());
                    }
                })
                .setPositiveButton(R.string.purchase_err_not_supported_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (null != getVisionEvaluationSummaryController()) {
                            getVisionEvaluationSummaryController().onDismissClicked();
                        } else if (getController() != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Send request to backend to validate purchase again
     */
    private void resendConfirmation() {
        // Reuses the confirmation data the purchase manager kept from the last attempt rather than
        // starting a new purchase.
        PurchaseData confirmationData = mPurchaseManager.getConfirmationData();
        mPurchaseManager.confirmPurchase(confirmationData);
    }

    /**
     * Get all products that is available to purchase
     */
    private void onPurchaseServiceConnected() {
        showLoader();
        // Subscriptions come from the snapshot taken in onCreateView.
        final List<PsySubscription> subscriptions = mPsyData.getSubscriptions().getSubscriptions();
        // With an empty subscription list no product request is made; the loader is hidden and
        // pages keep showing no products.
        if (subscriptions.size() > 0) {
            mPurchaseManager.getProductDetails(subscriptions);
        } else {
            hideLoader();
        }
    }

    /**
     * Assign models for pages
     *
     * @return prepared list
     */
    private List<PaymentPage> getPages() {
        // Page count follows the titles array, while images and descriptions are read at the same
        // index, so both need at least as many entries as titles; images has three.
        final int[] images = new int[]{R.drawable.ic_ob_payment1, R.drawable.ic_ob_payment2, R.drawable.ic_ob_payment3};
        final String[] titles = getResources().getStringArray(R.array.payments_titles);
        final String[] descriptions = getResources().getStringArray(R.array.payments_descriptions);
        final List<PaymentPage> paymentPages = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            PaymentPage paymentPage = new PaymentPage();
            paymentPage.setTitle(titles[i]);
            paymentPage.setDescription(descriptions[i]);
            paymentPage.setImageResource(images[i]);
            paymentPages.add(paymentPage);
            // Product titles are set only when at least two products exist. For example, a title
            // "Premium (GarteNex)" with price "4.99" becomes "Premium 4.99", since the marker is
            // removed and the price appended. With one product the pages show none, though the
            // first button still works.
            if (null != mProducts && mProducts.size() > 1) {
                paymentPage.setProductOneTitle(mProducts.get(0).getTitle().replace(GLASSES_OFF_PRODUCT_STRING, "") + mProducts.get(0).getPrice());
                paymentPage.setProductTwoTitle(mProducts.get(1).getTitle().replace(GLASSES_OFF_PRODUCT_STRING, "") + mProducts.get(1).getPrice());
            }
        }
        return paymentPages;
    }

    /**
     * Attempt to start purchase of first given product
     */
    @Override
    public void onPurchaseProductOneClicked() {
        // Needs at least one product; before retrieval, clicks are ignored.
        if (null != mProducts && !mProducts.isEmpty()) {
            mTracker.trackEvent(ITracker.Event.PRODUCT_CLICKED, mProducts.get(0));
            // The dialog is shown before the purchase starts and is dismissed when a payload
            // success or failure event arrives.
            showProgressDialog();
            mPurchaseManager.purchaseProduct(mProducts.get(0));
        }
    }

    /**
     * Attempt to start purchase of second given product
     */
    @Override
    public void onPurchaseProductTwoClicked() {
        // Needs a second product; with fewer, the click does nothing.
        if (null != mProducts && mProducts.size() >= 2) {
            mTracker.trackEvent(ITracker.Event.PRODUCT_CLICKED, mProducts.get(1));
            showProgressDialog();
            mPurchaseManager.purchaseProduct(mProducts.get(1));
        }
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its fragments from the pager view id and item
     * id, for example id 7 and position 1 give "android:switcher:7:1". The adapter uses it to find
     * page fragments it has already created.
     */
    private static String makeFragmentName(final int viewId, final long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Supplies one PaymentPageFragment per page model and lets the host push new models and loader
     * state into fragments already created.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<PaymentPage> mPaymentPageList;
        private FragmentManager mFragmentManager;
        /**
         * Captured at construction so fragment tags can be rebuilt without holding the pager.
         */
        private int mViewPagerId;

        public PagerAdapter(FragmentManager fm, List<PaymentPage> schedulePageList, ViewPager viewPager) {
            super(fm);
            mFragmentManager = fm;
            mPaymentPageList = schedulePageList;
            mViewPagerId = viewPager.getId();
        }

        @Override
        public Fragment getItem(final int position) {
            // Called by FragmentPagerAdapter only when no fragment exists under the position's
            // tag; existing fragments get new data through updatePageList instead.
            return PaymentPageFragment.newInstance(mPaymentPageList.get(position), position, mIsFirstTime);
        }

        public void updatePageList(List<PaymentPage> paymentPages) {
            // The list is swapped first, so getCount and later getItem calls use the new models.
            mPaymentPageList = paymentPages;
            for (int i = 0; i < getCount(); i++) {
                // Positions whose fragment has not been created yet are skipped; they pick up the
                // new model later through getItem.
                final Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(mViewPager.getId(), getItemId(i)));
                if (fragment instanceof PaymentPageFragment) {
                    ((PaymentPageFragment) fragment).updatePayments(mPaymentPageList.get(i));
                }
            }
        }

        /**
         * Reaches only page fragments already created; later pages are not told about the loader.
         */
        public void showLoader() {
            for (PaymentPageFragment fragment : getFragments()) {
                fragment.showLoader();
            }
        }

        public void hideLoader() {
            for (PaymentPageFragment fragment : getFragments()) {
                fragment.hideLoader();
            }
        }

        /**
         * Collects existing page fragments in position order by rebuilding each tag; a lookup that
         * finds nothing is skipped, so the list can be shorter than getCount.
         */
        private List<PaymentPageFragment> getFragments() {
            final List<PaymentPageFragment> fragments = new ArrayList<>(getCount());
            for (int i = 0; i < getCount(); i++) {
                final Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(mViewPagerId, getItemId(i)));
                if (fragment instanceof PaymentPageFragment) {
                    fragments.add((PaymentPageFragment) fragment);
                }
            }
            return fragments;
        }

        @Override
        public int getCount() {
            // Equals the number of page titles in resources, since getPages makes one model per
            // title.
            return mPaymentPageList.size();
        }
    }
}
