/*
 * Base for screens that switch between a loading spinner, a retry panel and the real content
 * inside a ViewAnimator. When inflated from XML, onFinishInflate builds the three layers through
 * overridable factory methods, adds each at the child index equal to its ViewLayer ordinal and
 * starts on MAIN. Subclasses supply the content view and the retry action, then call showViewLayer
 * to move between layers, with the fade animations set in the constructor.
 */
package com.gartenex.android.core.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import com.gartenex.android.R;
import com.gartenex.android.core.service.ServiceContext;

public abstract class AbstractViewContainer extends ViewAnimator
{
    /**
     * Ordinals 0, 1 and 2 double as child indices, so reordering or inserting constants changes
     * which view each value selects.
     */
    public enum ViewLayer
    {
        PROGRESS,
        RETRY,
        MAIN
    }

    public AbstractViewContainer(Context context)
    {
        this(context, null);
    }

    public AbstractViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs in the base constructor, so it completes before any subclass constructor body.
        ServiceContext.inject(this);

        setInAnimation(context, R.anim.fade_in);
        setOutAnimation(context, R.anim.fade_out);
    }

    public void showViewLayer(ViewLayer viewLayer)
    {
        // Comparing the ordinal with the displayed index works only because each layer was added
        // at that index.
        if (getDisplayedChild() == viewLayer.ordinal())
        {
            return;
        }

        setDisplayedChild(viewLayer.ordinal());
    }

    /**
     * Final, so subclasses shape the layers only through the create methods. It runs after the
     * subclass constructor has finished, so fields set there, such as a stored Context, are ready
     * when createMainView is called.
     */
    @Override
    protected final void onFinishInflate()
    {
        // Layers are added at their ordinal so child indices match ViewLayer values
        ViewGroup rootView = (ViewGroup) getRootView();

        // Inserting in ordinal order, 0 then 1 then 2, keeps each index stable; any children
        // already present are shifted after them.
        rootView.addView(createProgressView(), ViewLayer.PROGRESS.ordinal());
        rootView.addView(createRetryView(), ViewLayer.RETRY.ordinal());
        rootView.addView(createMainView(), ViewLayer.MAIN.ordinal());
        setDisplayedChild(ViewLayer.MAIN.ordinal());
        super.onFinishInflate();
    }

    protected View createProgressView()
    {
        // FrameLayout params with CENTER gravity keep the spinner at its natural size in the
        // middle of a frame-based parent.
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLp.gravity = Gravity.CENTER;

        ProgressBar progressView = new ProgressBar(getContext());
        Drawable indeterminateDrawable = getResources().getDrawable(R.drawable.launch_progress_indeterminate);
        progressView.setIndeterminateDrawable(indeterminateDrawable);
        progressView.setLayoutParams(progressLp);
        return progressView;
    }

    protected View createRetryView()
    {
        // Inflating with a null parent drops the layout params declared on the XML root; the
        // button click is routed to the subclass's onRetryButtonClicked.
        View retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_container_retry, null);
        Button retryButton = (Button) retryView.findViewById(R.id.view_container_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRetryButtonClicked();
            }
        });
        return retryView;
    }

    protected abstract View createMainView();

    protected abstract void onRetryButtonClicked();


    protected boolean shouldEnableInOutAnimations()
    {
        return true;
    }

}
