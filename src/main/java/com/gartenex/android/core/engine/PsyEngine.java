/*
 * Keeps active training and vision test sessions in a map keyed by the bundle handed back when
 * each is started. Each start method builds the session, creates a bundle with a random integer
 * id, stores the pair and logs the setup. The block and record methods look the session up through
 * getSession, which throws when the bundle maps to nothing. endSession stores null for the bundle,
 * so any later call with it throws as well.
 */
package com.gartenex.android.core.engine;

import android.graphics.Point;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.business.PsyEngineSessionBundle;
import com.gartenex.android.core.engine.logger.PsyEngineLogger;
import com.gartenex.android.core.engine.logger.business.SessionRecord;
import com.gartenex.android.core.engine.session.IPsyEngineSession;
import com.gartenex.android.core.engine.session.training.PsyEngineTrainingSession;
import com.gartenex.android.core.engine.session.visiontest.PsyEngineVisionTestSession;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.google.inject.Singleton;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@Singleton
public class PsyEngine implements IPsyEngine {

    /**
     * One entry per started session, its value set to null once the session is ended.
     */
    private Map<PsyEngineSessionBundle, IPsyEngineSession> mSessions;
    private Random mRandom;
    private GOLogger mLogger;

    public PsyEngine() {
        mSessions = new HashMap<PsyEngineSessionBundle, IPsyEngineSession>();
        mRandom = new Random();
        mLogger = new GOLogger();
    }

    @Override
    public PsyEngineSessionBundle startTrainingSession(Point centerPoint, float quickQSFValue, PsyData psyData) {
        if (psyData == null) {
            throw new InvalidParameterException("PsyData can not be null!");
        }
        IPsyEngineSession session = createTrainingSession(psyData, centerPoint, quickQSFValue);

        PsyEngineSessionBundle bundle = createBundle(psyData);

        // This map entry is what later calls with this bundle resolve to.
        mSessions.put(bundle, session);
        mLogger.d("**Training Session started**\nBUNDLE:\n" + bundle.toString() + "\nCENTER POINT: " + centerPoint.toString() + "\nPSYDATA:\n" + psyData.toString() + "\nSESSION:\n" + session.toString());
        return bundle;
    }

    @Override
    public PsyEngineSessionBundle startVisionTestSession(Point centerPoint, PsyData psyData, int rangeValue) {
        if (psyData == null) {
            throw new InvalidParameterException("PsyData can not be null!");
        }
        IPsyEngineSession session = createVisionTestSession(psyData, centerPoint, rangeValue);

        PsyEngineSessionBundle bundle = createBundle(psyData);

        mSessions.put(bundle, session);
        mLogger.d("**Vision Test Session started**\nBUNDLE:\n" + bundle.toString() + "\nCENTER POINT: " + centerPoint.toString() + "\nPSYDATA:\n" + psyData.toString() + "\nSESSION:\n" + session.toString());
        return bundle;
    }

    @Override
    public IPsyEngineBlock getNextBlock(PsyEngineSessionBundle sessionBundle) {
        IPsyEngineSession session = getSession(sessionBundle);
        return session.getNextBlock();
    }

    @Override
    public IPsyEngineBlock getLastBlock(PsyEngineSessionBundle sessionBundle) {
        IPsyEngineSession session = getSession(sessionBundle);
        List<IPsyEngineBlock> issuedBlocks = session.getAllIssuedBlocks();
        // Returns the block issued before the current one: with issued blocks A, B, C it returns
        // B; with fewer than two blocks it returns null.
        if (issuedBlocks.size() > 1) {
            return issuedBlocks.get(issuedBlocks.size() - 2);
        }
        return null;
    }

    @Override
    public IPsyEngineBlock getCurrentBlock(PsyEngineSessionBundle sessionBundle) {
        IPsyEngineSession session = getSession(sessionBundle);
        List<IPsyEngineBlock> issuedBlocks = session.getAllIssuedBlocks();
        // The most recently issued block, or null when none has been issued yet.
        if (issuedBlocks.size() > 0) {
            return issuedBlocks.get(issuedBlocks.size() - 1);
        }
        return null;
    }

    @Override
    public void endSession(PsyEngineSessionBundle sessionBundle) {
        // The entry is kept with a null value rather than removed; getSession treats both cases
        // the same and throws.
        mSessions.put(sessionBundle, null);
    }

    @Override
    public SessionRecord createSessionRecord(PsyEngineSessionBundle sessionBundle) {
        IPsyEngineSession session = getSession(sessionBundle);
        // A new logger is made on each call and builds the record from the looked-up session.
        PsyEngineLogger logger = new PsyEngineLogger();
        return logger.createSessionRecord(session);
    }

    private IPsyEngineSession createVisionTestSession(PsyData psyData, Point centerPoint, int rangeValue) {
        return new PsyEngineVisionTestSession(centerPoint, psyData, rangeValue);
    }

    private PsyEngineSessionBundle createBundle(PsyData psyData) {
        // The id is an unrestricted random int, so it can be negative.
        int id = mRandom.nextInt();
        return new PsyEngineSessionBundle(id);
    }

    private IPsyEngineSession getSession(PsyEngineSessionBundle bundle) {
        IPsyEngineSession session = mSessions.get(bundle);
        // Covers both bundles never started here and bundles whose session was ended.
        if (session == null) {
            throw new InvalidParameterException("session was not found, bundle id: = "+bundle.getSessionId());
        }
        return session;
    }

    private PsyEngineTrainingSession createTrainingSession(PsyData psyData, Point centerPoint, float quickQSFValue) {
        return new PsyEngineTrainingSession(centerPoint, quickQSFValue, psyData);
    }

}
