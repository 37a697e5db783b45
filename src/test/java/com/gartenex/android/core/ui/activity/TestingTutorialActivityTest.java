/*
 * Checks that TestingTutorialActivity starts with one page whose sound plays and whose two choices
 * are the only way forward. Picking the second choice must grow the pager to three pages, showing
 * the branch's first page, and stepping back twice must return to the lone start page.
 * ShadowMediaPlayer is set up before the activity is built, so every player reports a 60000 ms
 * duration with no preparation delay and is collected into players. The first player created is
 * taken to be the start page's sound.
 */
package com.gartenex.android.core.ui.activity;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestingTutorialActivityTest {

    private BackendServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /**
     * ViewPager keeps neighbouring pages alive, so the shown page is picked as the fragment whose
     * user-visible hint is set; null means none is.
     */
    private static View shownPage(TestingTutorialActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page.getView();
            }
        }
        return null;
    }

    @Test
    public void choiceOpensItsBranchAndGoingBackToTheStartDropsIt() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Media info must exist before a player is given a source. The create listener is
        // registered before the activity is built so the start page's player is caught.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestingTutorialActivity activity = Robolectric.buildActivity(TestingTutorialActivity.class).setup().get();
        idleFor(1000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        View back = activity.findViewById(R.id.tut_back_button);
        View next = activity.findViewById(R.id.tut_next_button);

        // The start page plays its sound and is the only page until one of its two choices is taken.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(back.isEnabled());
        assertFalse(next.isEnabled());
        assertTrue(players.get(0).isPlaying());
        ListView choices = (ListView) shownPage(activity).findViewById(R.id.navigation_list);
        assertEquals(2, choices.getCount());

        // Index 1 is the second of the two choices. After it the pager holds three pages and shows
        // index 1, the branch's first page.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idleFor(1000);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Tap right if there is no patch in the image.",
                ((TextView) shownPage(activity).findViewById(R.id.description)).getText().toString());
        assertTrue(back.isEnabled());
        // One step forward reaches the last of the three pages, where next turns disabled.
        next.performClick();
        idleFor(1000);
        assertFalse(next.isEnabled());

        // Two backs return to index 0, and the branch pages are dropped, leaving one page.
        back.performClick();
        back.performClick();
        idleFor(1000);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
