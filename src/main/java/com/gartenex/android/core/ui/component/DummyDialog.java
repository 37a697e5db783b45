/*
 * Shows a dialog with no title and a transparent background that holds the dummy_dialog layout and
 * cannot be cancelled.
 */
package com.gartenex.android.core.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.gartenex.android.R;

public class DummyDialog extends Dialog {

    public DummyDialog(Context context) {
        super(context);
        intiView();
    }

    private void intiView() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.dummy_dialog);

    }

}
