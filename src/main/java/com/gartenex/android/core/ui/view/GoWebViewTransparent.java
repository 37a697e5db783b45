/*
 * Variant of the web container that draws its page over a see-through background and shows loading
 * as a spinner on a dimmed full-size overlay.
 */
package com.gartenex.android.core.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GoWebViewTransparent extends GoWebView
{
    /**
     * ARGB with alpha 0xB3, about 70 percent opaque black.
     */
    private int backgroundColor = 0xB3000000;

    public GoWebViewTransparent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected View createProgressView()
    {
        View pv = super.createProgressView();

        // The base spinner keeps its centered params inside this full-size frame, which carries
        // the dim color.
        FrameLayout f = new FrameLayout(getContext());
        f.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        f.setBackgroundColor(backgroundColor);
        f.addView(pv);

        return f;
    }

    @Override
    protected View createMainView()
    {
        // The base call must run first because it creates the WebView that
        // setWebViewBackgroundColor changes.
        View view = super.createMainView();
        setWebViewBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    protected boolean shouldEnableInOutAnimations()
    {
        return false;
    }
}
