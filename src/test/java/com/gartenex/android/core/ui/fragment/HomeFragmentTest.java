/*
 * Checks what the main screen's content shows at three points of the program, building a fresh
 * MainActivity after each stage that TestSupport sets up against a local backend. A new user gets
 * the start-evaluation page. After the evaluation, the home page shows its counters and level
 * pager, and its progress wheel leads through three DrSharp pages to the vision test intro. After
 * 40 more training sessions, the vision care page shows the next session. assertStarted takes the
 * next started intent off a screen's queue and checks its target.
 */
package com.gartenex.android.core.ui.fragment;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.fragment;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.ui.activity.DrSharpActivity;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.ui.activity.VisionTestIntroActivity;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        // Each test starts the server itself, so the field is still null if a test fails before
        // that.
        if (mServer != null) {
            mServer.stop();
        }
        TestSupport.endProcess();
    }

    @Test
    public void homeStartsTheEvaluationThenTheFirstSessionThroughDrSharp() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        MainActivity main = main();
        assertTrue(content(main) instanceof StartVEFragment);
        main.findViewById(R.id.start_ve_start).performClick();
        assertStarted(main, VisionTestIntroActivity.class);

        TestSupport.completeSession(false);
        main = main();
        assertTrue(content(main) instanceof HomeFragment);
        // Right after the evaluation, both counters read zero.
        assertEquals("0", ((TextView) main.findViewById(R.id.hp_session)).getText().toString());
        assertEquals("+0%", ((TextView) main.findViewById(R.id.hp_brainspeed)).getText().toString());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.level_pager)).getAdapter().getCount());
        // The wheel's view is kept so that its sound pool can still be reached after the pager has
        // dropped its page.
        View wheel = fragment(main, LevelProgressFragment.class).getView().findViewById(R.id.progress_wheel);
        wheel.performClick();

        // The controller is kept so that the same DrSharp activity can be recreated partway
        // through.
        ActivityController<DrSharpActivity> controller = Robolectric.buildActivity(DrSharpActivity.class, assertStarted(main, DrSharpActivity.class)).setup();
        DrSharpActivity drSharp = controller.get();
        for (int page = 0; page < 3; page++) {
            if (page == 1) {
                // turning the device keeps the page that is shown, and its button goes on
                drSharp = controller.recreate().get();
            }
            // The button is looked up afresh on each pass, because the activity may have been
            // recreated and the shown page changes after each click; 500 ms of idling lets the
            // next page come up.
            drSharp.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.button).performClick();
            idleFor(500);
        }
        // The third click leaves for the intro and finishes DrSharp.
        assertStarted(drSharp, VisionTestIntroActivity.class);
        assertTrue(drSharp.isFinishing());

        // a level's page that the pager drops lets go of its wheel's sound (player state 0: released)
        Object sounds = ReflectionHelpers.getField(wheel, "mAnimationSoundPool");
        ((ViewPager) main.findViewById(R.id.level_pager)).setCurrentItem(4, false);
        idleFor(500);
        assertEquals(0, (int) ReflectionHelpers.getField(sounds, "mState"));
    }

    @Test
    public void visionCareHomeShowsTheNextSession() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        TestSupport.completeSession(false);
        // These 40 training sessions come on top of the evaluation above.
        for (int session = 0; session < 40; session++) {
            TestSupport.completeSession(true);
        }
        MainActivity main = main();
        assertTrue(content(main) instanceof OVCFragment);
        assertEquals("2", ((TextView) main.findViewById(R.id.ovc_session_quantity)).getText().toString());
        assertEquals(main.getString(R.string.ovc_week), ((TextView) main.findViewById(R.id.ovc_session_perion)).getText().toString());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 3);
        // The expected day is the device's local date plus three calendar days; on the 30th of a
        // 31-day month it is "2".
        assertEquals(String.valueOf(next.get(Calendar.DAY_OF_MONTH)), ((TextView) main.findViewById(R.id.ovc_session_day)).getText().toString());
    }

    private static android.content.Intent assertStarted(Activity from, Class<?> to) {
        // Consumes the intent, so two checks for the same start would not both pass.
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static MainActivity main() {
        // Each call builds a new MainActivity, so its content fragment reflects the program state
        // at that moment; 1500 ms of idling lets it load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                ApplicationUtils.getMainActivityIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        idleFor(1500);
        return main;
    }
}
