/*
 * Holds block configuration for the contrast block, adding the target size that every contrast
 * trial draws with.
 */
package com.gartenex.android.core.engine.block.cs;

import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;

public class PsyEngineContrastBlockInfo extends PsyEngineBlockInfo {

	private int mSize;

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		this.mSize = size;
	}

	@Override
	public String toString() {

		String text = "";

		// Contrst Block Specific
		text += "\n" + "Size: " + mSize;

		// The size line comes first, and the base class text is appended after it.
		text += "\n" + super.toString();

		return text;

	}

}
