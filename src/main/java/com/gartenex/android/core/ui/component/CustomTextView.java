/*
 * Text view that replaces its typeface with one chosen by FontManager from two custom XML
 * attributes: a typeface family and a text style.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.core.ui.util.FontManager;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // A view created in code has no attributes, so applyStyle returns early and the default
        // typeface stays.
        applyStyle(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet atts) {
        if (atts == null) {
            return;
        }
        TypedArray textview_attr = getContext().obtainStyledAttributes(atts, R.styleable.CustomTextAppearance);
        // When an attribute is absent, typeface family -1 and style 0 are passed to FontManager.
        int typefaceFamily = textview_attr.getInt(R.styleable.CustomTextAppearance_typeface, -1);
        int style = textview_attr.getInt(R.styleable.CustomTextAppearance_textStyle, 0);
        // The typed array is released as soon as both values are read, before FontManager is
        // called.
        textview_attr.recycle();
        // Only attribute-driven construction reaches this line; it overrides any typeface set by
        // the base constructor.
        setTypeface(FontManager.getTypeFace(getContext(), typefaceFamily, style));
    }
}
