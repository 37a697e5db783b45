/*
 * Creates the size, contrast and response-time blocks of a vision test from its parsed data. Each
 * create method first fills a block info, then builds the block around the whole vision test and
 * attaches a semantics object holding only the total block count. Size and contrast infos draw on
 * the test's shared staircase data and on the per-test PsyTest, while response-time infos use
 * fixed constants chosen by whether it is the first run. The vision test, its test data and the
 * screen center are set once in the constructor and shared by every block the factory makes.
 */
package com.gartenex.android.core.engine.session.visiontest;

import android.graphics.Point;

import com.gartenex.android.core.engine.block.AbstractPsyEngineBlock;
import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.block.PsyEngineBlockSemantics;
import com.gartenex.android.core.engine.block.cs.PsyEngineContrastBlock;
import com.gartenex.android.core.engine.block.cs.PsyEngineContrastBlockInfo;
import com.gartenex.android.core.engine.block.rt.PsyEngineResponseTimeBlock;
import com.gartenex.android.core.engine.block.rt.PsyEngineResponseTimeBlockInfo;
import com.gartenex.android.core.engine.block.size.PsyEngineSizeBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

public class PsyEngineVisionTestBlocksFactory {

    private static final int SIZE_BLOCK_MIN_TARGET_LEVEL = 0;
    private static final int CS_BLOCK_MIN_TARGET_LEVEL = 0;
    /**
     * Response-time settings applied only on the first run: an inspection threshold of 20 trials,
     * 7 failures to trigger, and threshold zeroing allowed twice.
     */
    private static final int RESPONSE_TIME_BLOCK_INSPECTION_THRESHOLD = 20;

    private static final int RESPONSE_TIME_BLOCK_FAILURES_TRIGGER_IN_THRESHOLD = 7;

    /**
     * Every response-time block reports original number 9, whatever position it takes in the test.
     */
    private static final int RESPONSE_TIME_BLOCK_ORIGINAL_NUMBER = 9;
    private static final int RESPONSE_TIME_NUM_THRESHOLD_ZEROING_ALLOWED = 2;

    /**
     * The first run is capped at 50 trials and later runs at 60.
     */
    private static final int RESPONSE_TIME_BLOCK_MAX_TRIALS_FIRST_TIME = 50;
    private static final int RESPONSE_TIME_BLOCK_MAX_TRIALS = 60;

    private PsyVisionTest mPsyVisionTest;
    private PsyETestData mPsyETestData;
    private Point mCenterPoint;

    public PsyEngineVisionTestBlocksFactory(PsyVisionTest psyVisionTest, Point centerPoint) {

        mPsyVisionTest = psyVisionTest;
        // Holds the values shared by every size and contrast block: max trials, correct answers
        // per step, and overflow and underflow limits.
        mPsyETestData = psyVisionTest.getETestData();
        mCenterPoint = centerPoint;
    }

    public IPsyEngineBlock createSizeBlock(PsyTest psyTest){

        PsyEngineBlockInfo blockInfo = generateSizeBlockInfo(psyTest);

        PsyEngineSizeBlock sizeBlock = new PsyEngineSizeBlock(mPsyVisionTest, blockInfo);

        // The semantics set here carry only the total block count; no block type is assigned.
        this.setBlockSemantics(sizeBlock);

        return sizeBlock;
    }

    public IPsyEngineBlock createContrastBlock(PsyTest psyTest){

        PsyEngineBlockInfo blockInfo = generateContrastBlockInfo(psyTest);

        PsyEngineContrastBlock contrastBlock = new PsyEngineContrastBlock(mPsyVisionTest, blockInfo);

        this.setBlockSemantics(contrastBlock);

        return contrastBlock;
    }

    /**
     * isFirstTime decides both the trial cap and whether initialFrame is used; on later runs the
     * passed initialFrame is ignored.
     */
    public IPsyEngineBlock createResponseTimeBlock(boolean isFirstTime, int initialFrame){

        PsyEngineResponseTimeBlockInfo blockInfo = generateResponseTimeBlockInfo(isFirstTime, initialFrame);

        PsyEngineResponseTimeBlock responseTimeBlock = new PsyEngineResponseTimeBlock(mPsyVisionTest, blockInfo);

        this.setBlockSemantics(responseTimeBlock);

        return responseTimeBlock;
    }

    private PsyEngineBlockInfo generateSizeBlockInfo(PsyTest psyTest) {

        PsyEngineBlockInfo returnedBlockInfo = new PsyEngineBlockInfo();

        // Reversal limits, skipped reversals, the start frame and the numbering come from the
        // individual test; the rest comes from the shared test data.
        returnedBlockInfo.setMaxReversals(psyTest.getStairrev());
        returnedBlockInfo.setMaxTrials(mPsyETestData.getMax_trials());
        returnedBlockInfo.setCorrectAnswersRequiredForProgress(mPsyETestData.getStair());
        returnedBlockInfo.setRequiredOverflowFails(mPsyETestData.getStairovflows());
        returnedBlockInfo.setRequiredUnderflowSuccesses(mPsyETestData.getStairunflws());
        returnedBlockInfo.setIgnoreReversals(psyTest.getStairskip());
        returnedBlockInfo.setInitialFrame(psyTest.getInitialFrame());
        returnedBlockInfo.setNumber(psyTest.getNumber());
        returnedBlockInfo.setOriginalNumber(psyTest.getOriginalNumber());

        int maxSize = mPsyVisionTest.getVTMaxSize();
        // The highest level is the last index of the configured max size in the size list, so
        // sizes [8,12,16,24] with max 16 give level 2 and larger sizes are never reached.
        returnedBlockInfo.setMaxTargetLevel(mPsyVisionTest.getChangingSizeBlock().getSizes().lastIndexOf(maxSize));
        returnedBlockInfo.setMinTargetLevel(SIZE_BLOCK_MIN_TARGET_LEVEL);

        returnedBlockInfo.setCenterPoint(mCenterPoint);

        return returnedBlockInfo;
    }

    private PsyEngineBlockInfo generateContrastBlockInfo(PsyTest psyTest) {

        // Contrast blocks use a subclass of the info that also carries the stimulus size set
        // below.
        PsyEngineContrastBlockInfo returnedBlockInfo = new PsyEngineContrastBlockInfo();

        returnedBlockInfo.setMaxReversals(psyTest.getStairrev());
        returnedBlockInfo.setMaxTrials(mPsyETestData.getMax_trials());
        returnedBlockInfo.setCorrectAnswersRequiredForProgress(mPsyETestData.getStair());
        returnedBlockInfo.setRequiredOverflowFails(mPsyETestData.getStairovflows());
        returnedBlockInfo.setIgnoreReversals(psyTest.getStairskip());
        // Every listed contrast is usable: with 10 contrasts, levels run from 0 to 9.
        returnedBlockInfo.setMaxTargetLevel(mPsyVisionTest.getChangingContrastBlock().getContrasts().size() - 1);
        returnedBlockInfo.setRequiredUnderflowSuccesses(mPsyETestData.getStairunflws());
        returnedBlockInfo.setInitialFrame(psyTest.getInitialFrame());
        returnedBlockInfo.setNumber(psyTest.getNumber());
        returnedBlockInfo.setOriginalNumber(psyTest.getOriginalNumber());

        returnedBlockInfo.setCenterPoint(mCenterPoint);
        returnedBlockInfo.setMinTargetLevel(CS_BLOCK_MIN_TARGET_LEVEL);

        returnedBlockInfo.setSize(mPsyVisionTest.getVTSize());

        return returnedBlockInfo;
    }

    /**
     * Apart from the fixed original number, no staircase or numbering fields are filled; the
     * remaining settings depend on isFirstTime.
     */
    private PsyEngineResponseTimeBlockInfo generateResponseTimeBlockInfo(boolean isFirstTime, Integer initialFrame) {

        PsyEngineResponseTimeBlockInfo returnedBlockInfo = new PsyEngineResponseTimeBlockInfo();

        returnedBlockInfo.setCenterPoint(mCenterPoint);
        returnedBlockInfo.setFirstTime(isFirstTime);

        returnedBlockInfo.setOriginalNumber(RESPONSE_TIME_BLOCK_ORIGINAL_NUMBER);

        returnedBlockInfo.setSize(mPsyVisionTest.getRTSize());

        if(isFirstTime) {

            returnedBlockInfo.setTrialsInspectionThreshold(RESPONSE_TIME_BLOCK_INSPECTION_THRESHOLD);
            returnedBlockInfo.setNumThresholdZeroingAllowed(RESPONSE_TIME_NUM_THRESHOLD_ZEROING_ALLOWED);
            returnedBlockInfo.setFailuresTriggerInThreshold(RESPONSE_TIME_BLOCK_FAILURES_TRIGGER_IN_THRESHOLD);
            returnedBlockInfo.setMaxTrials(RESPONSE_TIME_BLOCK_MAX_TRIALS_FIRST_TIME);

            // Only the first run takes a start frame from the caller.
            returnedBlockInfo.setInitialFrame(initialFrame);
        }
        else {

            returnedBlockInfo.setMaxTrials(RESPONSE_TIME_BLOCK_MAX_TRIALS);
            // Later runs fix the contrast from the test's response-time contrast instead of a
            // start frame, and set no inspection or zeroing settings.
            returnedBlockInfo.setContrast(mPsyVisionTest.getRTContrast());
        }

        return returnedBlockInfo;
    }

    /**
     * Shared by all three create methods, so every block gets the same total count from the vision
     * test.
     */
    private void setBlockSemantics(AbstractPsyEngineBlock block) {

        PsyEngineBlockSemantics returnedBlockSemantics = new PsyEngineBlockSemantics();

        returnedBlockSemantics.setBlocksTotalNumber(mPsyVisionTest.getTotalBlocks());

        block.setBlockSemantics(returnedBlockSemantics);
    }
}
