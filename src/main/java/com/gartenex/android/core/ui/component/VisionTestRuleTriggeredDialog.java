package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.view.View;

import com.gartenex.android.R;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyRule;

/**
 * Tells the user that a vision-test rule fired and the current part is repeated. Start moves on
 * to the tutorial that comes before the repeat.
 */
public class VisionTestRuleTriggeredDialog extends AbstractBaseDialog {

    /**
     * REPEAT is the only rule type, so the wording in the layout is fixed.
     */
    public VisionTestRuleTriggeredDialog(Context context, PsyRule.PsyRuleTypeEnum ruleType) {
        super(context);
        // Wired here, after the base constructor has set the content.
        findViewById(R.id.rule_triggered_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireStartEvent();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.vision_test_rule_triggered_dialog);
    }

    @Override
    public void initTimer() {

    }

    @Override
    public void resetTimer() {

    }
}
