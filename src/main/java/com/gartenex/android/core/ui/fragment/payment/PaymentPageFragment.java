/*
 * Shows one page of a paged purchase flow. It binds a PaymentPage model to a title, an image, a
 * description and two product buttons, and passes taps to the parent fragment, which acts as the
 * IPaymentController. Whether the buttons show depends on mIsFirstTime and mPageIndex: upgrade
 * pages and page index 2 show them at once, while other first-time pages keep them hidden. The
 * parent drives the loading state through showLoader, hideLoader and updatePayments, which fill in
 * the product titles later, and the buttons stay hidden while either title is empty. A product tap
 * disables both buttons until hideLoader enables them again.
 */
package com.gartenex.android.core.ui.fragment.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.tracking.ITracker;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.control.IPaymentController;
import com.gartenex.android.core.ui.fragment.BaseFragment;
import com.gartenex.android.core.ui.model.PaymentPage;

public class PaymentPageFragment extends BaseFragment {

    /**
     * These argument keys are written by newInstance and read back in onCreateView, so the
     * fragment must be created through newInstance or getArguments() returns null there.
     */
    private static final String PAYMENT_PAGE_FRAGMENT_PAGE_MODEL_KEY = "PAYMENT_PAGE_FRAGMENT_PAGE_MODEL_KEY";
    private static final String PAYMENT_PAGE_FRAGMENT_PAGE_INDEX = "PAYMENT_PAGE_FRAGMENT_PAGE_INDEX";
    private static final String PAYMENT_PAGE_FRAGMENT_IS_FIRST_TIME = "PAYMENT_PAGE_FRAGMENT_IS_FIRST_TIME";

    private PaymentPage mPaymentPage;
    private int mPageIndex;
    private boolean mIsFirstTime;
    private IPaymentController mController;

    /**
     * These views are kept as fields because showLoader, hideLoader and updatePayments change them
     * after creation, and a null mProgressView tells those methods that the view does not exist
     * yet.
     */
    private View mProgressView;
    private View mButtonsContainer;
    private CustomTextView mProductOne;
    private CustomTextView mProductTwo;

    public static PaymentPageFragment newInstance(PaymentPage paymentPage, int pageIndex, boolean isFirstTime) {
        Bundle args = new Bundle();
        PaymentPageFragment fragment = new PaymentPageFragment();
        args.putSerializable(PAYMENT_PAGE_FRAGMENT_PAGE_MODEL_KEY, paymentPage);
        args.putInt(PAYMENT_PAGE_FRAGMENT_PAGE_INDEX, pageIndex);
        args.putBoolean(PAYMENT_PAGE_FRAGMENT_IS_FIRST_TIME, isFirstTime);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.payment_page_fragment, null);

        mPaymentPage = (PaymentPage) getArguments().get(PAYMENT_PAGE_FRAGMENT_PAGE_MODEL_KEY);
        mPageIndex = getArguments().getInt(PAYMENT_PAGE_FRAGMENT_PAGE_INDEX);
        mIsFirstTime = getArguments().getBoolean(PAYMENT_PAGE_FRAGMENT_IS_FIRST_TIME);
        // The parent fragment must implement IPaymentController, or this cast fails.
        mController = (IPaymentController) getParentFragment();
        ImageView cancelImageSkip = (ImageView) fragmentView.findViewById(R.id.payment_cancel_img);

        CustomTextView title = (CustomTextView) fragmentView.findViewById(R.id.payment_title);
        title.setText(mPaymentPage.getTitle());

        ImageView image = (ImageView) fragmentView.findViewById(R.id.payment_img);
        image.setImageResource(mPaymentPage.getImageResource());

        CustomTextView description = (CustomTextView) fragmentView.findViewById(R.id.payment_description);
        description.setText(mPaymentPage.getDescription());

        // The same description text also goes to the hidden copy, and the visibility changes below
        // leave that copy as it is.
        CustomTextView description_hidden = (CustomTextView) fragmentView.findViewById(R.id.payment_description_hidden);
        description_hidden.setText(mPaymentPage.getDescription());

        mButtonsContainer = fragmentView.findViewById(R.id.btn_container);
        mProgressView = fragmentView.findViewById(R.id.progress);
        mProductOne = (CustomTextView) fragmentView.findViewById(R.id.product_btn);
        mProductOne.setText(mPaymentPage.getProductOneTitle());
        mProductOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both buttons are disabled before the controller call so that a second tap cannot
                // start another purchase; hideLoader enables them again.
                disableButtons();
                mController.onPurchaseProductOneClicked();

                trackProductClick(mPaymentPage.getProductOneTitle());
            }
        });

        mProductTwo = (CustomTextView) fragmentView.findViewById(R.id.product_btn1);
        mProductTwo.setText(mPaymentPage.getProductTwoTitle());
        mProductTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                disableButtons();
                mController.onPurchaseProductTwoClicked();

                trackProductClick(mPaymentPage.getProductTwoTitle());
            }
        });

        // Upgrade pages, where mIsFirstTime is false, drop the description and try to show the
        // product buttons right away.
        if (!mIsFirstTime) {
            description.setVisibility(View.GONE);
            showButtonsContainer();
        }

        // Page index 2, the third page, always shows the buttons; on the first run it also offers
        // the skip image, which dismisses through the summary controller and logs the skip.
        if (mPageIndex == 2) {
            description.setVisibility(View.GONE);
            showButtonsContainer();

            if (mIsFirstTime) {
                cancelImageSkip.setVisibility(View.VISIBLE);
                cancelImageSkip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getVisionEvaluationSummaryController().onDismissClicked();
                        mTracker.trackEvent(ITracker.Event.SKIP_TO_TRIAL_TAPPED);
                    }
                });
            }
        }

        return fragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected String getTrackingScreenName() {
        // The name gets the one-based page number and the flow name, so page index 0 on the first
        // run gives the base name followed by "1(OnBoarding)".
        return super.getTrackingScreenName() + (mPageIndex + 1)
                + (mIsFirstTime ? "(OnBoarding)" : "(Upgrade)");
    }

    private void trackProductClick(String productName) {
        // The event type depends on which controller is present: a summary controller means the
        // onboarding event, otherwise a general controller means the upgrade event, and with
        // neither nothing is tracked.
        if (getVisionEvaluationSummaryController() != null) {
            mTracker.trackEvent(ITracker.Event.ON_BOARDING_PURCHASE_TAPPED, productName);
        } else if (getController() != null) {
            mTracker.trackEvent(ITracker.Event.UPGRADE_PURCHASE_TAPPED, productName);
        }
    }

    private void showButtonsContainer() {
        // If either product title is empty, the container becomes INVISIBLE, keeping its space,
        // and the loader is left as it is; only with both titles present does control go through
        // hideLoader.
        if (TextUtils.isEmpty(mPaymentPage.getProductOneTitle())
                || TextUtils.isEmpty(mPaymentPage.getProductTwoTitle())) {
            mButtonsContainer.setVisibility(View.INVISIBLE);
            return;
        }

        hideLoader();
    }

    public void updatePayments(PaymentPage paymentPage) {
        // Only the two product titles are copied into the page model held since onCreateView, so
        // later empty-title checks see the new values; the view must already exist, because the
        // button texts are set directly.
        mPaymentPage.setProductOneTitle(paymentPage.getProductOneTitle());
        mPaymentPage.setProductTwoTitle(paymentPage.getProductTwoTitle());

        mProductOne.setText(paymentPage.getProductOneTitle());
        mProductTwo.setText(paymentPage.getProductTwoTitle());

        showButtonsContainer();
    }

    public void showLoader() {
        // Nothing happens on first-run pages other than index 2, which never show the buttons, or
        // before onCreateView has run, while mProgressView is still null.
        if (mIsFirstTime && mPageIndex != 2) {
            return;
        }

        if (mProgressView == null) {
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mButtonsContainer.setVisibility(View.INVISIBLE);
    }

    public void hideLoader() {
        if (mIsFirstTime && mPageIndex != 2) {
            return;
        }

        if (mProgressView == null) {
            return;
        }

        // Both titles are checked again so that hideLoader alone never reveals a half-filled
        // container; the buttons are enabled and the progress view hidden either way.
        if (!TextUtils.isEmpty(mPaymentPage.getProductOneTitle())
                && !TextUtils.isEmpty(mPaymentPage.getProductTwoTitle())) {
            mButtonsContainer.setVisibility(View.VISIBLE);
        }
        enableButtons();
        mProgressView.setVisibility(View.GONE);
    }

    private void disableButtons() {
        mProductOne.setEnabled(false);
        mProductTwo.setEnabled(false);
    }

    private void enableButtons() {
        mProductOne.setEnabled(true);
        mProductTwo.setEnabled(true);
    }
}
