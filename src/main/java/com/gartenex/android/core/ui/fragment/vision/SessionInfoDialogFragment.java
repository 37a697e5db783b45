/*
 * Shows one training session in a frameless dialog. newInstance stores the session as a wrapped
 * parcelable argument, and onCreateView unwraps it through getWrappedArgument. onCreateView then
 * fills the date, duration, score, star, number and improvement views from that session.
 * onViewCreated makes taps near the left edge of the title close the dialog. The session is read
 * only from the arguments, so the fragment must be created through newInstance before it is shown.
 */
package com.gartenex.android.core.ui.fragment.vision;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.common.model.ModelWrapper;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySession;
import com.gartenex.android.core.ui.component.CustomTextView;
import com.gartenex.android.core.ui.util.FontManager;
import com.gartenex.android.core.ui.util.StringUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dialog showing the details of a single training session from the history
 */
public class SessionInfoDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the session wrapper and getWrappedArgument reads
     * it back; both sides must use this same key.
     */
    private static final String SESSION_INFO_HISTORY_KEY = "SESSION_INFO_HISTORY_KEY";
    /**
     * Text shown for vision improvement when the session reports -1.
     */
    private static final String NA_STRING = "N/A";

    /**
     * Kept as a field because the anonymous touch listener reads its compound drawables at tap
     * time.
     */
    private TextView mTitleView;
    /**
     * Set in onCreateView from the arguments; every view on the dialog is filled from it.
     */
    private PsySession mSession;

    public static SessionInfoDialogFragment newInstance(
            ModelWrapper.Wrapper<PsySession> psySessionWrapper) {

        Bundle b = new Bundle();
        b.putParcelable(SESSION_INFO_HISTORY_KEY, psySessionWrapper);

        SessionInfoDialogFragment fragment = new SessionInfoDialogFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME draws no dialog frame, so the view returned by onCreateView is
        // responsible for drawing the whole dialog.
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vision_history_session_info_fragment,
                container, false);
        // getWrappedArgument throws IllegalArgumentException when the arguments hold no wrapper
        // under this key.
        mSession = getWrappedArgument(SESSION_INFO_HISTORY_KEY);

        ((CustomTextView) root.findViewById(R.id.day)).setText(new SimpleDateFormat("d").format(
                mSession.getDateFormatted()));
        ((CustomTextView) root.findViewById(R.id.week_day)).setText(new SimpleDateFormat("MMM").format(
                mSession.getDateFormatted()));
        ((CustomTextView) root.findViewById(R.id.session_date)).setText(new SimpleDateFormat("EEEE  hh:mm a").format(
                mSession.getDateFormatted()));

        ((CustomTextView) root.findViewById(R.id.duration)).setText(FontManager.getSpannableString(
                getActivity(),
                new String[]{StringUtils.getTime(mSession.getDuration()),
                        getResources().getString(R.string.my_vision_history_session_min_text)},
                new int[]{R.style.BigRegularGrayTextView, R.style.SmallGrayRegularTextView}));

        ((CustomTextView) root.findViewById(R.id.score)).setText(FontManager.getSpannableString(
                getActivity(),
                new String[]{NumberFormat.getNumberInstance(Locale.US).format(mSession.getScore()),
                        getResources().getString(R.string.my_vision_history_session_pt_text)},
                new int[]{R.style.BigRegularGrayTextView, R.style.SmallGrayRegularTextView}));

        // Only the first getStars() children get the star image, so 2 stars updates children 0 and
        // 1, and the rest keep what the layout gives them. The history rows differ: they set all
        // three stars.
        ViewGroup starContainer = (ViewGroup) root.findViewById(R.id.star_container);
        for (int i = 0; i < mSession.getStars(); i++) {
            ((ImageView) starContainer.getChildAt(i)).setImageResource(R.drawable.ic_hstr_star);
        }

        ((CustomTextView) root.findViewById(R.id.hp_session)).setText("" + mSession.getNum());

        CustomTextView hpVisionTxt = (CustomTextView) root.findViewById(R.id.hp_vision);

        // The value is treated as a fraction, and -1 is read as meaning there is no result to
        // show.
        float improvement = mSession.getMyVisionImprovement();
        if (improvement == -1) {
            hpVisionTxt.setText(NA_STRING);
        } else {
            // The cast truncates toward zero, so 0.257 becomes 25 and is shown as +25%.
            int percent = (int) (improvement * 100);
            hpVisionTxt.setText("+" + percent + "%");
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleView = (TextView) view.findViewById(R.id.title);
        // The listener returns true for every event, so it consumes all touches on the title. Only
        // ACTION_UP is checked, and getX is measured from the title's own left edge.
        mTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();

                    // a tap on the left compound drawable area closes the dialog
                    Drawable[] drawables = mTitleView.getCompoundDrawables();
                    Drawable left = drawables[0];
                    // The tap area reaches 2.5 drawable widths past the title's left edge. With
                    // a 40 px wide drawable, taps at x up to 100 dismiss. This
                    // expects the title to have a left compound drawable.
                    if (x <= (left.getBounds().width() * 2.5)) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads a wrapper parcelable from the arguments and returns the model that ModelWrapper
     * unwraps from it. The cast to T is unchecked, so a wrong type only surfaces as a
     * ClassCastException where the result is assigned.
     */
    private <T> T getWrappedArgument(String name) {
        Bundle args = getArguments();
        ModelWrapper.Wrapper<T> wrapper = (ModelWrapper.Wrapper<T>) args.getParcelable(name);

        if (wrapper == null) {
            throw new IllegalArgumentException("no argument with the name " + name + " found");
        }
        return ModelWrapper.getInstance().unwrap(wrapper);
    }
}
