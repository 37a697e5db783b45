/*
 * Shows one FAQ answer full screen in a frameless dialog under a fixed title, with links in the
 * answer text clickable. The caller gets an instance from newInstance, then passes the question
 * and answer through setQuestion and setAnswer, which write into the arguments bundle.
 * onViewCreated reads them back into the two text views. Releasing a touch near the title's left
 * icon dismisses the dialog.
 */
package com.gartenex.android.core.ui.fragment.help;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;

public class HelpAnswerDialogFragment extends DialogFragment {

    // arguments
    private static final String HELP_QUESTION_KEY = "HELP_QUESTION_KEY";
    private static final String HELP_ANSWER_KEY = "HELP_ANSWER_KEY";

    // views
    private TextView mTitleView;

    // new instance
    private static Bundle mArgs;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     * 
     * @return A new instance of fragment
     */
    public static HelpAnswerDialogFragment newInstance() {
        // The static field keeps only the newest bundle, so setQuestion and setAnswer affect the
        // instance from the latest newInstance call and must follow it before the view is built.
        mArgs = new Bundle();

        HelpAnswerDialogFragment fragment = new HelpAnswerDialogFragment();
        fragment.setArguments(mArgs);

        return fragment;
    }

    /**
     * Required empty public constructor
     */
    public HelpAnswerDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_faq_anser_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = (TextView) view.findViewById(R.id.title);
        TextView questionView = (TextView) view.findViewById(R.id.question);
        TextView answerView = (TextView) view.findViewById(R.id.answer); 

        mTitleView.setText(R.string.help_answer_title);
        questionView.setText((String) getArguments().get(HELP_QUESTION_KEY));
        answerView.setText((String) getArguments().get(HELP_ANSWER_KEY));
        // LinkMovementMethod lets taps on links inside the answer text be followed.
        answerView.setMovementMethod(LinkMovementMethod.getInstance());

        mTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // handle touch of compound drawable (close icon)
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getX() <= mTitleView.getCompoundDrawables()[0].getBounds()
                            .width() * 2.5) {
                        // The hit area reaches two and a half times the drawable width from the
                        // view's left edge, so with a 20 px icon, releases at x up to 50 px
                        // dismiss.
                        dismiss();
                    }
                // Consuming every event, the down event included, lets the release arrive here;
                // the title must have a left compound drawable, because its bounds are read on
                // each release.
                return true;
            }
        });
    }

    public void setQuestion(String message) {
        mArgs.putString(HELP_QUESTION_KEY, message);
    }

    public void setAnswer(String message) {
        mArgs.putString(HELP_ANSWER_KEY, message);
    }
}
