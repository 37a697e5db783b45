/*
 * Robolectric tests of the web message screen. The web view is asked to load a message page from
 * the local backend. link() fetches that page itself, using the same headers, and pulls out the
 * link for a command. Each test then hands such links to the web view's client and checks which
 * screen or intent starts. The server is started by a field initializer and stopped in tearDown.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;
import com.gartenex.android.core.managers.sessiondata.SessionDataManager;
import com.gartenex.android.core.service.ServiceContext;
import com.gartenex.android.core.ui.control.MainControllerDelegate;
import com.gartenex.android.core.ui.fragment.payment.PaymentFragment;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebMessageActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts its own server.
     */
    private final BackendServer mServer = BackendServer.start(BACKEND_PORT);

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /** A user whose first vision evaluation is done. */
    private void evaluatedUser() {
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.storeQuestionnaireAnswers(2);
        TestSupport.completeSession(false);
    }

    /** The page the web view was asked to load, fetched with the headers it was given; returns its link to the command. */
    private static String link(WebView webView, int messageId, String command) throws Exception {
        ShadowWebView web = shadowOf(webView);
        // The loaded URL must be a GetUserPM request for the given message id. The URL itself is
        // the failure message.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:8089/api/User/GetUserPM\\?.*PMId=" + messageId + ".*"));
        HttpURLConnection connection = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        // The fetch carries the same extra headers the web view was given, so the server answers
        // as it does for the app.
        for (Map.Entry<String, String> header : web.getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (InputStream in = connection.getInputStream()) {
            // Takes the first href whose path contains "/" plus the command, for example a link
            // ending in "/StartTrialSubscription".
            Matcher href = Pattern.compile("href=\"([^\"]*/" + command + "[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(href.find());
            return href.group(1);
        }
    }

    @Test
    public void loginMessageStartsTheTrialAndTheMainScreenShowsTheDrSharpMessage() throws Exception {
        evaluatedUser();
        VisionEvaluationSummaryActivity summary = Robolectric.buildActivity(VisionEvaluationSummaryActivity.class, TestSupport.launch()).setup().get();
        // Dismissing the summary starts the web message screen, whose intent is built next.
        summary.onDismissClicked();
        final WebMessageActivity activity = Robolectric.buildActivity(WebMessageActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.go_web_view);

        // A true result means the client handled the trial link itself instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(webView, 1, "StartTrialSubscription")));
        idleUntil(() -> activity.isFinishing());
        // The trial link changed the user's program status to TRIAL.
        assertEquals(PsyUserStatus.PsyProgramStatusEnum.TRIAL, ServiceContext.getService(SessionDataManager.class)
                .getCurrentSessionData().getUserData().getUserStatus().getProgramStatus());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.WEB_MESSAGE_TAG) != null);
        WebView drSharp = (WebView) main.getSupportFragmentManager().findFragmentByTag(MainActivity.WEB_MESSAGE_TAG).getView().findViewById(R.id.go_web_view);
        // The message fragment on the main screen must load message 3 and offer a StartSession
        // link.
        link(drSharp, 3, "StartSession");
    }

    @Test
    public void afterTheTrialTheStartShowsItsMessageAndEachLinkDoesItsCommand() throws Exception {
        evaluatedUser();
        // Starts a trial subscription for the given product id and waits for delivery.
        TestSupport.awaitDelivery(() -> ServiceContext.getService(SessionDataManager.class).startTrialSubscription("com.gartenex.android.trial"));
        // A zero trial length means the trial is over by the next launch.
        mServer.setTrialLength(Duration.ZERO);
        Intent next = TestSupport.launch();
        // With the trial over, the launch goes to the web message screen.
        assertEquals(WebMessageActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WebMessageActivity.class, next).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.go_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Removing "Next" from the Next link gives a base, and appending another command name
        // gives that command's link.
        String base = link(webView, 2, "Next").replace("Next", "");

        assertTrue(client.shouldOverrideUrlLoading(webView, link(webView, 2, "ContactUs")));
        // ContactUs starts an intent that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Trial ended", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        for (String store : new String[] {"RateUs", "UpgradeApp"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, base + store));
            // RateUs and UpgradeApp each open a VIEW intent.
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
        // a mail link in the page is left to the web view
        assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:support@example.com"));
        Intent main = null;
        // Each command is paired with the action that MainActivity must receive in
        // MAIN_CONTROL_ACTION. Next carries none, so a null extra is expected.
        String[][] delegated = {{"StartSession", "onStartPsySessionClicked"}, {"GotoChangeTrainingPace", "onChangePaceClicked"}, {"Next", null}, {"Upgrade", "onUpgradeSubscriptionClicked"}};
        for (String[] command : delegated) {
            assertTrue(client.shouldOverrideUrlLoading(webView, base + command[0]));
            main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(command[1], main.getStringExtra(MainControllerDelegate.MAIN_CONTROL_ACTION));
        }
        // Following a command that opens the main screen also closes the message screen.
        assertTrue(activity.isFinishing());

        // The last intent kept is the one from Upgrade, and it must bring up the payment page.
        final MainActivity upgrade = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleUntil(() -> upgrade.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof PaymentFragment);
    }
}
