/*
 * Extends the block state with a count of threshold zeroings performed. The updater increments it,
 * and the analyzer compares it with the allowed number.
 */
package com.gartenex.android.core.engine.block.rt;

import com.gartenex.android.core.engine.block.PsyEngineBlockState;

public class PsyEngineResponseTimeBlockState extends PsyEngineBlockState {

	// Current RT - Num Threshold Zeroing Performed
	private int mCurrentThZeroingPerformed;

	public int getCurrentThZeroingPerformed() {
		return mCurrentThZeroingPerformed;
	}

	public void setCurrentThZeroingPerformed(int mCurrentThZeroingPerformed) {
		this.mCurrentThZeroingPerformed = mCurrentThZeroingPerformed;
	}

	@Override
	public String toString() {

		String text = "";

		// State specific fields
		text = "Current Threshold Zeroing Perfomred: " + mCurrentThZeroingPerformed;

		text += "\n" + super.toString();

		return text;
	}

}
