/*
 * Pairs a bitmap with the top-left point at which it is drawn.
 */
package com.gartenex.android.core.engine.business;

import android.graphics.Bitmap;
import android.graphics.Point;

public class PsyEngineSprite {
    private Point	mLeftTop;
	private Bitmap	mImage;
	
	public void setLeftTop(Point leftTop) {
		mLeftTop = leftTop;
	}

	public Point getLeftTop() {
		return mLeftTop;
	}

	public void setImage(Bitmap image) {
		this.mImage = image;
	}

	public Bitmap getImage() {
		return mImage;
	}
	
	/**
	 * Hands the bitmap over once and clears the field, so a second call returns null.
	 */
	public Bitmap consumeImage() {
		Bitmap bitmap = getImage();
		setImage(null);
		return bitmap;
	}
	
	@Override
	public String toString() {
		// Requires leftTop to be set, since toString is called on it.
		return "LeftTop: " + mLeftTop.toString();
	}
}
