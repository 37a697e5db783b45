/*
 * Lets callers draw blocks one at a time, list the blocks already issued, and read the session's
 * data and summary.
 */
package com.gartenex.android.core.engine.session;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.managers.psy.parser.PsyData;

import java.util.List;

public interface IPsyEngineSession
{
	IPsyEngineBlock getNextBlock();
	
	List<IPsyEngineBlock> getAllIssuedBlocks();
	
	PsyData getPsyData();
	
	PsyEngineSessionSummary getSummary();
}
