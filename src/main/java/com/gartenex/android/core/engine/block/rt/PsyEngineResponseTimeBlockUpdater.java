/*
 * Adds the RT-specific state change to the base updater: one more threshold zeroing is recorded
 * each time the block performs one.
 */
package com.gartenex.android.core.engine.block.rt;

import com.gartenex.android.core.engine.block.PsyEngineBlockUpdater;

public class PsyEngineResponseTimeBlockUpdater extends PsyEngineBlockUpdater {

	public PsyEngineResponseTimeBlockUpdater(PsyEngineResponseTimeBlockState state) {
		super(state);
	}

	public void increaseCurrentThZeroingPerformed() {
		// Read, add one, write back through the shared state, so the analyzer sees the new count
		// right away.
		int current = getState().getCurrentThZeroingPerformed();
		current = current + 1;
		getState().setCurrentThZeroingPerformed(current);
	}

	@Override
	protected PsyEngineResponseTimeBlockState getState() {
		return (PsyEngineResponseTimeBlockState) super.getState();
	}

}
