package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.R;

/**
 * A vision-test alert with a title line, a header, a description and two buttons: start and
 * next. Its layout holds default texts for a session that has ended; each setter replaces one.
 */
public class VisionTestSystemAlertDialog extends AbstractBaseDialog {

    private TextView mTitleLine;
    private TextView mHeader;
    private TextView mDescription;
    private TextView mStartButton;
    private TextView mNextButton;

    public VisionTestSystemAlertDialog(Context context) {
        super(context);
        // Views are looked up here, after the base constructor has set the content.
        mTitleLine = (TextView) findViewById(R.id.system_alert_title);
        mHeader = (TextView) findViewById(R.id.system_alert_header);
        mDescription = (TextView) findViewById(R.id.system_alert_description);
        mStartButton = (TextView) findViewById(R.id.system_alert_start_button);
        mNextButton = (TextView) findViewById(R.id.system_alert_next_button);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireStartEvent();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireNextEvent();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.vision_test_system_alert_dialog);
    }

    public void setStartBtnText(String text) {
        mStartButton.setText(text);
    }

    public void setNextButtonText(String text) {
        mNextButton.setText(text);
    }

    public void setDescriptionText(CharSequence text) {
        mDescription.setText(text);
    }

    public void setHeader(String header) {
        mHeader.setText(header);
    }

    public void setTitleLine(String titleLine) {
        mTitleLine.setText(titleLine);
    }

    @Override
    public void initTimer() {

    }

    @Override
    public void resetTimer() {

    }
}
