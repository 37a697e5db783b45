/*
 * Draws an ImageView's content and then clears a circle at its centre, sized from the inner height
 * of a companion view given through setPsyView. onMeasure records the spec sizes that onDraw uses
 * for the circle's centre. setPsyView must therefore be called before the first draw.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PsyUpperLayer extends ImageView{

    View mPsyView;

    private Path mPath = new Path();
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private Rect mRect = new Rect();

    public PsyUpperLayer(Context context) {
        super(context);
    }

    public PsyUpperLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PsyUpperLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPsyView(View view) {
        mPsyView = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Punch a transparent hole sized to the psy view's content area
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // CLEAR writes transparent pixels whatever the paint colour, erasing what super.onDraw
        // drew inside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: a companion 200 high with 10 padding top and bottom gives a radius of 90. The
        // centre is half the measured size, using integer division.
        canvas.drawCircle(mMeasuredWidth / 2, mMeasuredHeight / 2, (mPsyView.getHeight() - mPsyView.getPaddingBottom() - mPsyView.getPaddingTop()) /2, paint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes become the measured size whatever the spec mode, replacing what ImageView
        // computed.
        mMeasuredWidth  = MeasureSpec.getSize(widthMeasureSpec);
        mMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);


        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }
}
