package com.gartenex.android.core.engine.block;

import com.gartenex.android.core.engine.trial.IPsyEngineTrial;

import java.util.List;

/**
 * Callers request trials until getNextTrial returns null. Each call evaluates the answer of the
 * previously returned trial, so that answer must be recorded before the next request.
 */
public interface IPsyEngineBlock {
	
	/*---------------------------------------------------------------------------------------------
	 * Public Methods
	 ---------------------------------------------------------------------------------------------*/
	
	/**
	 * Gets the next Trial
	 * Returns null if the block is finished
	 */
	public IPsyEngineTrial getNextTrial();
	
	/**
	 * Gets the block information
	 */
	public PsyEngineBlockInfo getInfo();
	
	/**
	 * Gets the block state
	 */
	public PsyEngineBlockState getState();
	
	/**
	 * Gets the block semantics
	 */
	public PsyEngineBlockSemantics getSemantics();
	
	/**
	 * Gets all trials issued so far
	 */
	public List<IPsyEngineTrial> getAllIssuedTrials();
}
