/*
 * Dialog that cannot be cancelled, with a transparent background, showing a session levels bar, a
 * title, an image, one or two body texts and a start button. When two or more body texts are
 * given, the first two are combined into one styled string, bold then regular. A start press,
 * limited to one per second, is passed to the single optional OnStartButtonClickListener; with no
 * listener set, the press does nothing.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.service.model.SessionLevel;
import com.gartenex.android.core.ui.util.FontManager;

import java.util.List;

public class IntroDialog extends BaseDialog {

    private CustomTextView mStartButton;

    /**
     * Static, so each new IntroDialog replaces this list for every instance of the class.
     */
    private static List<SessionLevel> mSessionLevels;
    private OnStartButtonClickListener mOnStartClickListener;
    private String[] mBodyTexts;
    /**
     * Applied as the background resource of the intro image view.
     */
    private int mImgResId = -1;
    private String mTitleString;

    public interface OnStartButtonClickListener {

        void onEvent();
    }

    public IntroDialog(Context context, List<SessionLevel> sessionLevels, String titleString, String[] bodyTexts, int imgResId) {
        super(context, R.style.PauseDialogSlideAnimation);
        mSessionLevels = sessionLevels;
        mTitleString = titleString;
        mBodyTexts = bodyTexts;
        mImgResId = imgResId;

        // All constructor arguments are stored before intiView, because intiView reads them.
        intiView();
    }

    private void intiView() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.intro_dialog);
        TrainingSessionLevelsBar sessionLevelsBar = (TrainingSessionLevelsBar) findViewById(R.id.levels_bar);
        // The levels bar is filled from whichever list the most recently constructed dialog
        // stored.
        sessionLevelsBar.updateView(mSessionLevels);
        CustomTextView headerText = (CustomTextView) findViewById(R.id.intro_header_text);
        CustomTextView bodyText = (CustomTextView) findViewById(R.id.intro_body_text);
        View image = findViewById(R.id.intro_img);
        headerText.setText(mTitleString);
        image.setBackgroundResource(mImgResId);
        // Only the first two entries are used. A single entry is shown as plain text, and an empty
        // array throws ArrayIndexOutOfBoundsException at mBodyTexts[0].
        if (mBodyTexts.length > 1 ) {
            bodyText.setText(FontManager.getSpannableString(getContext(), new String[]{mBodyTexts[0], mBodyTexts[1]}, new int[]{R.style.GeneralBoldGrayTextView, R.style.MediumRegularGrayTextView}),
                    TextView.BufferType.SPANNABLE);
        } else {
            bodyText.setText(mBodyTexts[0]);
        }
        mStartButton = (CustomTextView) findViewById(R.id.intro_start_button);
        mStartButton.setClickable(true);
        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignore clicks that follow the previous one within a second
                if ((SystemClock.elapsedRealtime()
                        - mButtonLastClickTime) < 1000L) {
                    return;
                }

                // The stamp changes only for accepted clicks, so a click 800 ms after an accepted
                // one is dropped and one 1100 ms after it goes through.
                mButtonLastClickTime = SystemClock.elapsedRealtime();
                fireStartButtonEvent();
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null turns the start action into a no-op.
     */
    public void setOnStartButtonClickListener(OnStartButtonClickListener listener) {
        mOnStartClickListener = listener;
    }

    private void fireStartButtonEvent() {
        if (mOnStartClickListener != null) {
            mOnStartClickListener.onEvent();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On regaining window focus, the content root is measured and drawn again.
            findViewById(android.R.id.content).requestLayout();
            findViewById(android.R.id.content).invalidate();
        }
    }
}
