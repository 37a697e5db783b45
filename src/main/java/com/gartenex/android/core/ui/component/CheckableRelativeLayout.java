/*
 * RelativeLayout that stores a checked flag and exposes it as the checked drawable state, so
 * state-list drawables follow each setChecked or toggle call.
 */
package com.gartenex.android.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private final static int[] STATE_CHECKABLE = { android.R.attr.state_checked };

	boolean checked = false;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Forces onCreateDrawableState to run again; without it, drawables keep showing the
		// previous checked state.
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so the checked state can be merged in without overflowing the
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, STATE_CHECKABLE);
		}
		return drawableState;
	}
}
