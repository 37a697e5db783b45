/*
 * Shows a progress dialog whose only content is a centred, endlessly spinning progress bar drawn
 * with a custom drawable.
 */
package com.gartenex.android.core.ui.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gartenex.android.R;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    /**
     * Builds, configures and shows the dialog in one call; the caller gets it back already showing
     * and is responsible for dismissing it.
     */
    public static CustomProgressDialog show(Context context, boolean cancelable) {

        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setCancelable(cancelable);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.launch_progress_indeterminate));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // The content is set only after show(), so it replaces the layout the progress dialog
        // builds when it is first shown.
        dialog.show();
        dialog.setContentView(progressBar, layoutParams);

        return dialog;
    }
}
