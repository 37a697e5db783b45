/*
 * Opens Help from the main screen's drawer and checks its two lists and the video player they lead
 * to. row and tap turn an ExpandableListView's packed group or child position into the row on
 * screen and click it as a user would. The FAQ test follows the expand and collapse animations
 * through the adapter's child counts. The video tests give ShadowMediaPlayer a duration or an
 * exception for a tutorial URL and drive VideoPlayerActivity through its surface callbacks, its
 * controls and the end of playback.
 */
package com.gartenex.android.core.ui.fragment.help;

import static com.gartenex.android.TestSupport.BACKEND_PORT;
import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.TestSupport;
import com.gartenex.android.core.ui.activity.MainActivity;
import com.gartenex.android.core.ui.activity.VideoPlayerActivity;
import com.gartenex.android.core.util.ApplicationUtils;
import com.gartenex.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    private BackendServer mServer;
    /**
     * Set by openHelp so the tests can find views and started intents on it.
     */
    private MainActivity mActivity;

    @After
    public void tearDown() {
        mServer.stop();
        TestSupport.endProcess();
    }

    /** Opens Help from the drawer of a new user's main screen. */
    private HelpFragment openHelp() {
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        TestSupport.createUser();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast fails if drawer entry 3 opens anything other than HelpFragment.
        return (HelpFragment) TestSupport.openFromDrawer(mActivity, 3);
    }

    private static View row(ExpandableListView list, long packedPosition) {
        // getChildAt counts only the rows laid out on screen, so the flat position is shifted by
        // the first visible one. With flat position 5 and first visible position 2, the row is
        // child 3; a row scrolled out of view gives null.
        return list.getChildAt(list.getFlatListPosition(packedPosition) - list.getFirstVisiblePosition());
    }

    private static void tap(ExpandableListView list, int group) {
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        // performItemClick goes through the list's own click handling with the row's flat
        // position; the id passed is 0.
        list.performItemClick(row(list, packed), list.getFlatListPosition(packed), 0);
    }

    @Test
    public void faqGroupsAnimateOpenOneAtATimeAndAQuestionOpensItsAnswer() {
        HelpFragment help = openHelp();
        ExpandableListView list = (ExpandableListView) mActivity.findViewById(R.id.faq_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // While a group opens, its children are drawn by one growing row.
        tap(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // Right after the tap, group 1 reports one child; a second later, with the animation done,
        // it reports its two real children.
        assertEquals(1, adapter.getChildrenCount(1));
        idleFor(1000);
        assertEquals(2, adapter.getChildrenCount(1));
        // Opening another group closes the first.
        tap(list, 2);
        idleFor(1000);
        assertFalse(list.isGroupExpanded(1));

        // Child 1 of group 2 must show the second entry of the group 2 questions array, and its
        // answer the second entry of the answers array.
        String question = mActivity.getResources().getStringArray(R.array.help_faq_list_group2_questions)[1];
        TextView questionRow = (TextView) row(list, ExpandableListView.getPackedPositionForChild(2, 1))
                .findViewById(R.id.faq_list_child_title);
        assertEquals(question, questionRow.getText().toString());
        questionRow.performClick();
        idleFor(1000);
        // The answer dialog is a child fragment of Help, found by using its class name as the tag.
        View answer = help.getChildFragmentManager().findFragmentByTag(HelpAnswerDialogFragment.class.getName()).getView();
        assertEquals(question, ((TextView) answer.findViewById(R.id.question)).getText().toString());
        assertEquals(mActivity.getResources().getStringArray(R.array.help_faq_list_group2_answers)[1],
                ((TextView) answer.findViewById(R.id.answer)).getText().toString());

        // A closing group stays expanded until its rows have shrunk.
        tap(list, 2);
        assertTrue(list.isGroupExpanded(2));
        // Closing mirrors opening: one row while the group shrinks, and collapsed after a second.
        assertEquals(1, adapter.getChildrenCount(2));
        idleFor(1000);
        assertFalse(list.isGroupExpanded(2));
    }

    @Test
    public void tutorialVideoPlaysPausesSeeksReplaysAndFinishesWhenComplete() {
        HelpFragment help = openHelp();
        ((ViewPager) help.getView().findViewById(R.id.help_pager)).setCurrentItem(1);
        idleFor(1000);
        ExpandableListView tutorials = (ExpandableListView) mActivity.findViewById(R.id.tutorial_list_view);
        tap(tutorials, 0);
        idleFor(1000);
        row(tutorials, ExpandableListView.getPackedPositionForChild(0, 0)).findViewById(R.id.faq_list_child_title).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        String url = intent.getStringExtra(VideoPlayerActivity.EXTRAS_KEY_MEDIA_URL);
        assertEquals(String.format(mActivity.getString(R.string.e_test_tutorial_url), "en", "e_test_tutorial"), url);
        // Registers a 10 000 ms video with a 500 ms preparation delay for exactly this URL;
        // ShadowMediaPlayer matches the data source, so any other URL would not get this media
        // info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(10000, 500));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The host gives the video its surface; the player buffers until the video is prepared.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(player.findViewById(R.id.video_surface))).getFakeSurfaceHolder();
        // Robolectric creates no surface on its own, so each callback registered on the fake
        // holder gets surfaceCreated by hand, after which the progress view must be up.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());
        idleFor(1000);
        // One second of idling covers the 500 ms preparation, so buffering has ended and playback
        // has begun.
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
        assertTrue(player.isPlaying());

        View playPause = player.findViewById(R.id.video_controller_play_pause);
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_controller_seek_bar);
        // Calls the listener directly, as a user drag would (fromUser true); the assertion expects
        // progress 500 to land at least 5000 ms into the 10 000 ms video.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        idleFor(100);
        assertTrue(player.getCurrentPosition() >= 5000);
        player.findViewById(R.id.video_controller_replay).performClick();
        idleFor(100);
        assertTrue(player.getCurrentPosition() < 1000);

        // Ten more seconds of looper time play past the end, and completion finishes the activity
        // with RESULT_CODE_COMPLETE.
        idleFor(10000);
        assertTrue(player.isFinishing());
        assertEquals(VideoPlayerActivity.RESULT_CODE_COMPLETE, shadowOf(player).getResultCode());
    }

    @Test
    public void videoThatCannotBeOpenedEndsWithAnError() {
        // No user is created here; only the player is under test.
        mServer = BackendServer.start(BACKEND_PORT);
        TestSupport.launch();
        String url = String.format(RuntimeEnvironment.getApplication().getString(R.string.e_test_tutorial_url), "en", "missing");
        // ShadowMediaPlayer throws this IOException when the player sets this URL as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new IOException("not found"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                ApplicationUtils.getVideoPlayerActivityIntent(RuntimeEnvironment.getApplication(), url, true, true, false)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(player.findViewById(R.id.video_surface))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Opening fails at once, so the progress view is already gone and the result is
        // RESULT_CODE_ERROR without any idling.
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
        assertEquals(VideoPlayerActivity.RESULT_CODE_ERROR, shadowOf(player).getResultCode());
    }
}
