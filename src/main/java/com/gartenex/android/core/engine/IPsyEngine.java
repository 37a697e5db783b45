/*
 * Contract for running psy engine sessions. Starting a training or vision test session returns a
 * bundle that identifies it. Every later call takes that bundle to fetch blocks, build a session
 * record or end the session.
 */
package com.gartenex.android.core.engine;

import android.graphics.Point;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.business.PsyEngineSessionBundle;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.managers.psy.parser.PsyData;

public interface IPsyEngine {

    PsyEngineSessionBundle startTrainingSession(Point point, float kValue, PsyData psyData);

    PsyEngineSessionBundle startVisionTestSession(Point point, PsyData psyData, int visionBlockSize);

    IPsyEngineBlock getNextBlock(PsyEngineSessionBundle sessionBundle);

    IPsyEngineBlock getCurrentBlock(PsyEngineSessionBundle sessionBundle);

    IPsyEngineBlock getLastBlock(PsyEngineSessionBundle sessionBundle);

    SessionRecord createSessionRecord(PsyEngineSessionBundle sessionBundle);

    void endSession(PsyEngineSessionBundle sessionBundle);

}
