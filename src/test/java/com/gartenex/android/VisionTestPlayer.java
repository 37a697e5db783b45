package com.gartenex.android;

import static com.gartenex.android.TestSupport.idleFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.core.engine.trial.IPsyEngineTrial;
import com.gartenex.android.core.ui.activity.VideoPlayerActivity;
import com.gartenex.android.core.ui.activity.VisionTestActivity;
import com.gartenex.android.core.ui.activity.tutorial.TutorialVisionEvaluationActivity;
import com.gartenex.android.core.util.ApplicationUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Plays VisionTestActivity on screen as its user does: goes on from each dialog and answers each
 * trial through the answer button on screen.
 */
public final class VisionTestPlayer {

    /** The buttons that lead on from a dialog, then the answer buttons with the answers they give. */
    private static final int[] NEXT = {R.id.intro_start_button, R.id.img_start_dialog_start_button, R.id.next_round,
            R.id.tut_img_text_start_dialog_start_button, R.id.resume_button, R.id.rule_triggered_start_button};
    private static final int[] BUTTONS = {R.id.eleft, R.id.etop, R.id.ebottom, R.id.eright, R.id.yes_left, R.id.no_right,
            R.id.first_left, R.id.second_right, R.id.left_left, R.id.right_right};
    private static final String[] ANSWERS = {"LEFT", "UP", "DOWN", "RIGHT", "YES", "NO", "FIRST", "SECOND", "LEFT", "RIGHT"};

    public final VisionTestActivity activity;
    /** The scores the level dialogs showed, in order. */
    public final List<String> levelScores = new ArrayList<>();
    private final int mFirstDialog;

    /** The tutorials the screen started, in order. */
    public final List<Intent> tutorials = new ArrayList<>();

    /** Starts the vision test screen, and gives its trial area the surface a device gives. */
    public VisionTestPlayer() {
        this(ApplicationUtils.getVisionTestActivityIntent(RuntimeEnvironment.getApplication()));
    }

    public VisionTestPlayer(Intent intent) {
        mFirstDialog = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(VisionTestActivity.class, intent).setup().get();
        SurfaceHolder holder = surface(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) activity.findViewById(R.id.psy_area)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idleFor(2000);
    }

    /** A device's surface, whose canvas draws on screen. */
    public static SurfaceHolder surface(Bitmap screen) {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
    }

    /** Plays until done, answering each trial rightly unless wrong says otherwise for it. */
    public void play(Callable<Boolean> done, Predicate<IPsyEngineTrial> wrong) throws Exception {
        View content = activity.findViewById(R.id.content_container);
        long end = System.currentTimeMillis() + 120000;
        // A tutorial the screen started is handed back before done is asked, which may look for a
        // started activity.
        for (endTutorial(); !done.call(); endTutorial()) {
            assertTrue("session stuck", System.currentTimeMillis() < end);
            idleFor(10);
            Thread.sleep(1);
            Dialog dialog = null;
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog d : shown.subList(mFirstDialog, shown.size())) {
                dialog = d.isShowing() ? d : dialog;
            }
            for (int i = 0; dialog != null && i < NEXT.length; i++) {
                View button = dialog.findViewById(NEXT[i]);
                if (button != null && button.isShown() && button.isEnabled()) {
                    if (NEXT[i] == R.id.next_round) {
                        levelScores.add(((TextView) dialog.findViewById(R.id.score)).getText().toString());
                    }
                    button.performClick();
                    break;
                }
            }
            IPsyEngineTrial trial = (IPsyEngineTrial) content.getTag();
            for (int i = 0; dialog == null && trial != null && trial.getUserAnswer() == null && i < BUTTONS.length; i++) {
                View button = activity.findViewById(BUTTONS[i]);
                ViewGroup buttons = (ViewGroup) button.getParent();
                if (buttons.isShown() && ANSWERS[i].equals(trial.getCorrectAnswer().toString())) {
                    button = wrong.test(trial) ? buttons.getChildAt(buttons.getChildAt(0) == button ? 1 : 0) : button;
                    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                }
            }
        }
    }

    /**
     * Hands back a tutorial the screen started as it ends: the interactive one finishes with no
     * result set, a video once played.
     */
    private void endTutorial() {
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        String name = started != null ? started.intent.getComponent().getClassName() : "";
        boolean video = name.equals(VideoPlayerActivity.class.getName());
        if (video || name.equals(TutorialVisionEvaluationActivity.class.getName())) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
            tutorials.add(started.intent);
            shadowOf(activity).receiveResult(started.intent, video ? VideoPlayerActivity.RESULT_CODE_COMPLETE : Activity.RESULT_CANCELED, null);
        }
    }
}
