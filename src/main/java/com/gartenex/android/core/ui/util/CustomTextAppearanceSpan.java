/*
 * Text appearance span that can also apply a custom typeface. It reads a typeface family and style
 * from the same appearance style. When a family is set, it resolves the typeface through
 * FontManager once, at construction.
 */
package com.gartenex.android.core.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.gartenex.android.R;

public class CustomTextAppearanceSpan extends TextAppearanceSpan {

    private final Typeface mCustomTypeface;

    public CustomTextAppearanceSpan(Context context, int appearanceResId) {
        // -1 leaves the text colour to the appearance style.
        this(context, appearanceResId, -1);
    }

    public CustomTextAppearanceSpan(Context context, int appearanceResId, int textColorResId) {
        super(context, appearanceResId, textColorResId);
        TypedArray appearance =
                context.obtainStyledAttributes(appearanceResId, R.styleable.CustomTextAppearance);
        // -1 when the style sets no family, which keeps plain TextAppearanceSpan behaviour.
        int typefaceFamily = appearance.getInt(R.styleable.CustomTextAppearance_typeface, -1);
        int textStyle = appearance.getInt(R.styleable.CustomTextAppearance_textStyle, 0);
        appearance.recycle();
        if (typefaceFamily != -1) {
            mCustomTypeface = FontManager.getTypeFace(context, typefaceFamily, textStyle);
        } else {
            mCustomTypeface = null;
        }
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        if (mCustomTypeface != null) {
            // The custom typeface replaces the superclass's typeface and style handling; only the
            // appearance's text size is carried over.
            ds.setTypeface(mCustomTypeface);
            ds.setTextSize(getTextSize());
        } else {
            super.updateMeasureState(ds);
        }
    }

}
