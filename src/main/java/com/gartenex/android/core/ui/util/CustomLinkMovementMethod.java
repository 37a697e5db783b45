/*
 * Intercepts taps on links in a TextView and reports the link kind to a listener instead of
 * letting the link open. A single shared instance and a single static listener serve every widget.
 * setLinkClickListener must therefore be called before the first tap is released.
 */
package com.gartenex.android.core.ui.util;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static Context movementContext;
    private static CustomLinkMovementMethod linkMovementMethod
            = new CustomLinkMovementMethod();
    /**
     * Static, so the most recently set listener receives clicks from every TextView using this
     * method.
     */
    private static LinkClickListener mLinkClickListener;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touch coordinates are shifted from view space into layout space by removing padding
            // and adding scroll, so the offset lookup lands on the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);

            // Checked on every release, even when no link is under the finger.
            if (mLinkClickListener == null) {
                throw new RuntimeException("Provide LinkClickListener to react on link clicks");
            }
            if (links.length != 0) {
                String linkURL = links[0].getURL();
                // Matching is by URL prefix. A URL with none of these prefixes, such as a plain
                // http one, gets no callback, but the touch is still consumed.
                if (linkURL.startsWith("https")) {
                    mLinkClickListener.onLinkClicked(LinkTypeEnum.HTTP_LINK);
                } else if (linkURL.startsWith("tel")) {
                    mLinkClickListener.onLinkClicked(LinkTypeEnum.TEL_LINK);
                } else if (linkURL.startsWith("mailto")) {
                    mLinkClickListener.onLinkClicked(LinkTypeEnum.MAIL_TO_LINK);
                }
                // Returning here skips LinkMovementMethod, which would otherwise open the link.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static void setLinkClickListener(LinkClickListener listener) {
        mLinkClickListener = listener;
    }

    public static MovementMethod getInstance(Context context) {
        movementContext = context.getApplicationContext();
        return linkMovementMethod;
    }

    public enum LinkTypeEnum {
        HTTP_LINK,
        MAIL_TO_LINK,
        TEL_LINK
    }

    public interface LinkClickListener {

        public void onLinkClicked(LinkTypeEnum linkType);

    }
}
