/*
 * Tests the onboarding payment page against a local backend, with a test purchase set on the
 * billing client, and checks when the program status changes from VTEST to PRO. firstProductButton
 * creates a user, stores questionnaire answers, completes the evaluation and opens the payment
 * page from the summary. The first test then buys with no purchase set, with a purchase for
 * another account and with one for this account. The second test stores a purchase the way the
 * purchase handler keeps an unconfirmed one and checks that logging in again confirms it. Both
 * tests end by waiting for PurchaseManager to drop its confirmation data.
 */
package com.gartenex.android.core.ui.fragment.payment;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.authentication.AuthenticationManager;
import com.gartenex.android.core.managers.authentication.SingUpUserEvent;
import com.gartenex.android.core.managers.backend.model.SingUpDirectUser;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus.PsyProgramStatusEnum;
import com.gartenex.android.core.managers.purchase.PurchaseManager;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.PreferenceService;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.activity.AuthenticationActivity;
import com.gartenex.android.core.ui.activity.VisionEvaluationSummaryActivity;
import com.gartenex.android.core.ui.enums.NavigationCommandsEnum;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    /**
     * JUnit creates a new instance for each test, so this field initializer starts a new server
     * before every test; tearDown stops it.
     */
    private final BackendServer mServer = BackendServer.start(BACKEND_PORT);
    private VisionEvaluationSummaryActivity mSummary;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /** A purchase as the store signs it, naming the account hash given to the flow. */
    private static String purchase(String hash) {
        return "{\"orderId\":\"GPA.1\",\"productId\":\"com.gartenex.android.pro.program\",\"purchaseState\":0,\"obfuscatedAccountId\":\"" + hash + "\"}";
    }

    private static PsyProgramStatusEnum programStatus() {
        return ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getUserData().getUserStatus().getProgramStatus();
    }

    private static PurchaseManager purchaseManager() {
        return ServiceContext.getService(PurchaseManager.class);
    }

    /** After the first vision evaluation, the onboarding payment page that offers the products; returns its first product button. */
    private View firstProductButton() {
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.storeQuestionnaireAnswers(2);
        TestSupport.completeSession(false);
        // The summary is built from the intent that TestSupport.launch returns at this point.
        mSummary = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class, TestSupport.launch()).setup().get();
        idleUntil(() -> mSummary.findViewById(R.id.get_started_btn) != null);
        mSummary.findViewById(R.id.get_started_btn).performClick();
        // A one-element array carries the page view out of the lambda, which can only read
        // effectively final locals.
        final View[] page = new View[1];
        idleUntil(() -> {
            Fragment payment = mSummary.getSupportFragmentManager().findFragmentById(R.id.content_container);
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this finds the page at position 2; until it exists, last is null and the wait goes
            // on.
            Fragment last = payment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
            page[0] = last == null ? null : last.getView();
            return page[0] != null && page[0].findViewById(R.id.btn_container).getVisibility() == View.VISIBLE;
        });
        return page[0].findViewById(R.id.product_btn);
    }

    @Test
    public void unpaidFlowBuysNothingAndOnlyAPurchaseForThisAccountIsConfirmed() {
        final View product = firstProductButton();
        product.performClick();
        // The button stays disabled while the purchase flow runs; with no test purchase set, the
        // flow ends without a purchase.
        assertFalse(product.isEnabled());
        idleUntil(() -> product.isEnabled());
        assertEquals(PsyProgramStatusEnum.VTEST, programStatus());

        BillingClient.setTestPurchase(new Purchase(purchase("another-account"), "signature"));
        product.performClick();
        final String refused = mSummary.getString(R.string.purchase_err_description);
        // The alert must show the purchase error text; String.valueOf turns a null message into
        // "null", so the wait never hits a null reference.
        idleUntil(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused purchase is still held for confirmation.
        assertNotNull(purchaseManager().getConfirmationData());
        assertEquals(PsyProgramStatusEnum.VTEST, programStatus());

        // The hash comes from the server's first user id, the one user this test created, so this
        // purchase matches the account.
        BillingClient.setTestPurchase(new Purchase(purchase(mServer.billingHash(mServer.userIds().get(0))), "signature"));
        product.performClick();
        idleUntil(() -> mSummary.isFinishing());
        assertEquals(PsyProgramStatusEnum.PRO, programStatus());
        // A user who bought without signing up is asked to sign up.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(mSummary).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> purchaseManager().getConfirmationData() == null);
    }

    @Test
    public void pendingPurchaseIsConfirmedAtTheNextLogin() {
        TestSupport.launch();
        TestSupport.createUser();
        final AuthenticationManager authentication = ServiceContext.getService(AuthenticationManager.class);
        final boolean[] signedUp = new boolean[1];
        // The listener only flips a flag, so the test can wait for sign-up to finish before
        // storing the purchase.
        authentication.addListener(SingUpUserEvent.SING_UP_RESULT, event -> signedUp[0] = true);
        authentication.singUpDirectUser(new SingUpDirectUser("Ann", "ann@example.org", "secret-1"));
        idleUntil(() -> signedUp[0]);
        // Kept, encrypted, as the purchase handler keeps a purchase the server has not confirmed yet.
        PreferenceService preferences = ServiceContext.getService(PreferenceService.class);
        // The data is the Base64 of the purchase JSON with NO_WRAP; both values are stored with
        // the flag true.
        String data = Base64.encodeToString(purchase(mServer.billingHash(mServer.userIds().get(0))).getBytes(), Base64.NO_WRAP);
        preferences.put(PurchaseManager.PREFERENCE_KEY_PURCHASE_DATA, data, true);
        preferences.put(PurchaseManager.PREFERENCE_KEY_PURCHASE_SIGNATURE, "signature", true);
        // Waits until PurchaseManager has picked up the stored purchase, then logs out so that the
        // confirmation must happen at the next login.
        idleUntil(() -> purchaseManager().getConfirmationData() != null);
        authentication.logout();

        Intent login = ApplicationUtils.getAuthenticationActivityIntent(RuntimeEnvironment.getApplication())
                .putExtra(NavigationCommandsEnum.REGISTER.getCommand(), NavigationCommandsEnum.ALREADY_MEMBER.getCommand());
        // The screen is built before the login call, so it can be seen finishing once login
        // succeeds.
        final AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, login).setup().get();
        authentication.login("ann@example.org", "secret-1");
        idleUntil(() -> activity.isFinishing());
        // After login the session data must count a purchase, and the pending data is then
        // cleared.
        assertTrue(ServiceContext.getService(SessionDataManager.class).getCurrentSessionData().getPurchases().isAnyPurchased());
        idleUntil(() -> purchaseManager().getConfirmationData() == null);
    }
}
