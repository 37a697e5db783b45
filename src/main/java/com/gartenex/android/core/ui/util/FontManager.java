/*
 * Resolves a font family and style code into an Android Typeface, and builds multi-styled strings.
 * System families go straight to Typeface.create. Open Sans is loaded from bundled asset files on
 * first use and cached per style in a static map. getSpannableString joins text pieces and gives
 * each piece its own CustomTextAppearanceSpan, which in turn calls back into getTypeFace.
 */
package com.gartenex.android.core.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.SparseArray;

public final class FontManager {

    /**
     * These four match Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, so they can be passed
     * straight to Typeface calls.
     */
    public static final int TEXT_STYLE_NORMAL = 0;
    public static final int TEXT_STYLE_BOLD = 1;
    public static final int TEXT_STYLE_ITALIC = 2;
    public static final int TEXT_STYLE_BOLD_ITALIC = 3;

    public static final int TYPE_FACE_SANS = 0;
    public static final int TYPE_FACE_SERIF = 1;
    public static final int TYPE_FACE_MONOSPACE = 2;
    public static final int TYPE_FACE_OPEN_SANS = 3;

    /**
     * These extended styles continue the numbering after the four standard ones, and only Open
     * Sans has asset files for them.
     */
    public static final int TEXT_STYLE_EXTRA_BOLD = 4;
    public static final int TEXT_STYLE_LIGHT = 5;
    public static final int TEXT_STYLE_REGULAR = 6;
    public static final int TEXT_STYLE_SEMI_BOLD = 7;
    public static final int TEXT_STYLE_EXTRA_BOLD_ITALIC = 8;

    /**
     * Shared cache of loaded Open Sans typefaces, keyed by style code; 7 is only the starting
     * capacity.
     */
    private static final SparseArray<Typeface> mOpenSansFonts = new SparseArray<>(7);

    private FontManager() {
    }

    /**
     * Returns {@link Typeface} object for specified font family and text style.
     * Caches typefaces for OpenSans font for performance.
     *
     * @param context      Current {@link Context}
     * @param typeFamily   Typeface font family. Possibles values are:
     *                     <ul>
     *                     <li>{@link #TYPE_FACE_SANS}</li>
     *                     <li>{@link #TYPE_FACE_SERIF}</li>
     *                     <li>{@link #TYPE_FACE_MONOSPACE}</li>
     *                     <li>{@link #TYPE_FACE_OPEN_SANS}</li>
     *                     </ul>
     * @param textStyle    One of the TEXT_STYLE_ constants
     *                     or -1 for default style
     * @return Typeface, or the default typeface if typeFamily is not known
     */
    public static Typeface getTypeFace(Context context, int typeFamily, int textStyle) {
        Typeface target;
        switch (typeFamily) {
            case TYPE_FACE_SANS:
                target = Typeface.create(Typeface.SANS_SERIF, textStyle);
                break;
            case TYPE_FACE_SERIF:
                target = Typeface.create(Typeface.SERIF, textStyle);
                break;
            case TYPE_FACE_MONOSPACE:
                target = Typeface.create(Typeface.MONOSPACE, textStyle);
                break;
            case TYPE_FACE_OPEN_SANS:
                // Looks up the cache by style. A miss loads the asset once and stores it, so later
                // calls return the same Typeface object.
                target = mOpenSansFonts.get(textStyle);
                if (target == null) {
                    target = loadOpenSans(context, textStyle);
                    mOpenSansFonts.put(textStyle, target);
                }
                break;
            default:
                // -1 means the caller asks for no particular style.
                if (textStyle != -1) {
                    target = Typeface.defaultFromStyle(textStyle);
                } else {
                    target = Typeface.DEFAULT;
                }
                break;
        }
        return target;
    }

    private static Typeface loadOpenSans(Context context, int textStyle) {
        String fileName;
        switch (textStyle) {
            case Typeface.NORMAL:
                fileName = "fonts/OpenSans-Regular.ttf";
                break;
            case Typeface.BOLD:
                fileName = "fonts/OpenSans-Bold.ttf";
                break;
            case Typeface.ITALIC:
                fileName = "fonts/OpenSans-Italic.ttf";
                break;
            case Typeface.BOLD_ITALIC:
                fileName = "fonts/OpenSans-BoldItalic.ttf";
                break;
            case TEXT_STYLE_LIGHT:
                fileName = "fonts/OpenSans-Light.ttf";
                break;
            case TEXT_STYLE_EXTRA_BOLD:
                fileName = "fonts/OpenSans-ExtraBold.ttf";
                break;
            case TEXT_STYLE_EXTRA_BOLD_ITALIC:
                fileName = "fonts/OpenSans-ExtraBoldItalic.ttf";
                break;
            case TEXT_STYLE_SEMI_BOLD:
                fileName = "fonts/OpenSans-Semibold.ttf";
                break;
            // Regular and any unknown style load the regular file. Because the cache is keyed by
            // style, codes 0 and 6 each load and cache their own copy.
            case TEXT_STYLE_REGULAR:
            default:
                fileName = "fonts/OpenSans-Regular.ttf";
                break;
        }
        // The asset is read here, so a missing file fails on the first request for that style.
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }

    /**
     * strings and textAppearances are matched by index, so textAppearances must be at least as
     * long as strings.
     */
    public static SpannableString getSpannableString(Context context, String[] strings,
                                                     int[] textAppearances) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String string : strings) {
            stringBuffer.append(string);
        }
        SpannableString spannableString = new SpannableString(stringBuffer.toString());
        int index = 0;
        int length = 0;
        for (String string : strings) {
            CharacterStyle characterStyle = new CustomTextAppearanceSpan(context, textAppearances[index]);
            // Each span covers exactly its own piece: for {"Hi ", "there"} the spans are [0,3) and
            // [3,8).
            spannableString.setSpan(characterStyle, length, string.length() + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index++;
            length += string.length();
        }
        return spannableString;
    }

}
