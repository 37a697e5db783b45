/*
 * Builds the blocks of a training session one at a time from parsed regular session data. The
 * constructor caches parts of that data through initializeSession, and each later request for a
 * block goes through getNextBlockImpl, which picks the next block index and passes it to
 * generateTrainingBlock. That method combines two pieces: a block info holding staircase limits,
 * scoring and screen geometry, and a semantics object whose block type is decided from the block's
 * mode flags. Block indexes run from 0 upward. Null is returned once the inherited getNumBlocks
 * value equals the number of configured blocks.
 */
package com.gartenex.android.core.engine.session.training;

import android.graphics.Point;
import android.util.SparseArray;

import com.gartenex.android.core.engine.block.IPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.block.PsyEngineBlockSemantics;
import com.gartenex.android.core.engine.block.training.PsyEngineTrainingBlock;
import com.gartenex.android.core.engine.session.AbstractPsyEngineSession;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.PsyData;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyInfo;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyScoreCalculations;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsySessionGames;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsySessionParams;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyTarget;

public class PsyEngineTrainingSession extends AbstractPsyEngineSession {

    /**
     * Fixed staircase settings used by every training block in place of values from the session
     * parameters: three correct answers to progress, one underflow success and a lowest target
     * level of 0.
     */
    private static final int TRAINING_BLOCK_CORRECT_ANSWERS_REQUIRED = 3;
    private static final int TRAINING_BLOCK_REQUIRED_UNDERFLOW_SUCCESSES = 1;
    private static final int TRAINING_BLOCK_MIN_TARGET_LEVEL = 0;

    /**
     * Count of blocks in the session parameters, compared with getNumBlocks to stop block
     * generation.
     */
    private int mMaxBlockNumber;
    private PsySessionParams mPsySessionParams;
    private PsyInfo.PsySegmentEnum mPsySegment;
    private PsyRegular mPsyRegular;
    private PsyScoreCalculations mPsyScoreCalculations;
    private PsySessionGames mPsySessionGames;
    private GOLogger mLogger = new GOLogger();
    /**
     * Screen density passed through unchanged to every block info.
     */
    private float mDPI;

    public PsyEngineTrainingSession(Point centerPoint, float dpi, PsyData psyData) {
        super(centerPoint, psyData);
        // Must run before any block is requested, since every generate method reads the fields it
        // fills.
        this.initializeSession(psyData.getRegular(), dpi);
    }

    @Override
    protected IPsyEngineBlock getNextBlockImpl() {

        mLogger.d("\n**Next block requested**\n");

        if(mMaxBlockNumber == this.getNumBlocks()) {

            mLogger.d("Should not continue for another block, returning null");

            return null;
        }

        IPsyEngineBlock currentBlock = this.getCurrentBlock();
        // The first request has no current block and starts at index 0; later requests take the
        // current block's number plus one, so block 2 leads to block 3.
        int currentBlockNum = 0;

        if(currentBlock != null) {

            currentBlockNum = currentBlock.getInfo().getNumber() + 1;

            mLogger.d("Block number increased, current block number: " + currentBlockNum);
        }

        PsyEngineTrainingBlock psyEngineTrainingBlock = generateTrainingBlock(currentBlockNum);

        mLogger.d("**SESSION BLOCK returned:**\n" + psyEngineTrainingBlock.toString());

        return psyEngineTrainingBlock;
    }

    /**
     * The info is built first because the block constructor takes it; the semantics are attached
     * afterwards by setter.
     */
    private PsyEngineTrainingBlock generateTrainingBlock(int blockNum) {

        PsyEngineBlockInfo blockInfo = generateTrainingBlockInfo(blockNum);

        PsyEngineTrainingBlock trainingBlock = new PsyEngineTrainingBlock(mPsyRegular, blockInfo);

        PsyEngineBlockSemantics blockSemantics = generateTrainingBlockSemantics(blockNum);

        trainingBlock.setBlockSemantics(blockSemantics);

        return trainingBlock;
    }

    private PsyEngineBlockInfo generateTrainingBlockInfo(int blockNum){

        // blockNum is used directly as an index here and into the score blocks below, so both
        // lists need an entry for every index up to mMaxBlockNumber - 1.
        PsyBlock psyBlock = mPsySessionParams.getBlocks().get(blockNum);

        SparseArray<PsyTarget> psyTargets = psyBlock.getTargets();

        // SparseArray.get takes a key, not a position, so this reads the target stored under key
        // size()-1, for example key 4 when there are five targets; an empty array gives key -1, a
        // null target and a NullPointerException at getNum.
        PsyTarget psyTarget = psyTargets.get(psyTargets.size() - 1);

        PsyEngineBlockInfo returnedInfo = new PsyEngineBlockInfo();

        returnedInfo.setNumber(blockNum);
        returnedInfo.setOriginalNumber(psyBlock.getOriginalNumber());
        returnedInfo.setMaxReversals(mPsySessionParams.getStairrev());
        returnedInfo.setRequiredOverflowFails(mPsySessionParams.getStairovflows());
        returnedInfo.setRequiredUnderflowSuccesses(TRAINING_BLOCK_REQUIRED_UNDERFLOW_SUCCESSES);
        returnedInfo.setMaxTrials(mPsySessionParams.getMax_trials());
        // The highest target level comes from that target's number while the lowest is fixed at 0,
        // which bounds the staircase for this block.
        returnedInfo.setMaxTargetLevel(psyTarget.getNum());
        returnedInfo.setMinTargetLevel(TRAINING_BLOCK_MIN_TARGET_LEVEL);
        returnedInfo.setCorrectAnswersRequiredForProgress(TRAINING_BLOCK_CORRECT_ANSWERS_REQUIRED);
        returnedInfo.setInitialFrame(psyBlock.getInitialFrame());
        returnedInfo.setIgnoreReversals(mPsySessionParams.getStairskip());
        returnedInfo.setCenterPoint(this.getCenterPoint());
        returnedInfo.setDpi(mDPI);


        PsyScoreBlock psyScoreBlock = mPsyScoreCalculations.getScoreBlocks().get(blockNum);
        float totalPointsPercentageUsed;

        // sessions without games use all of the points
        if(mPsySessionGames.getGames().size() == 0) {
            totalPointsPercentageUsed = 1.0F;
        }
        else {
            // Any game in the session lowers the share of points used by the block from all of
            // them to 0.85.
            totalPointsPercentageUsed = 0.85F;
        }

        returnedInfo.setScoreBlock(psyScoreBlock);
        returnedInfo.setTotalPointsPercentageUsed(totalPointsPercentageUsed);

        return returnedInfo;
    }

    private PsyEngineBlockSemantics generateTrainingBlockSemantics(int blockNum) {

        PsyBlock psyBlock = mPsySessionParams.getBlocks().get(blockNum);

        PsyEngineBlockSemantics returnedBlockSemantics = new PsyEngineBlockSemantics();

        // The type is derived from the block's mode flags, the orientation comes straight from the
        // block and the segment comes from the session info.
        returnedBlockSemantics.setBlockType(determineBlockType(psyBlock));
        returnedBlockSemantics.setOrientation(psyBlock.getTGor());
        returnedBlockSemantics.setSegment(mPsyRegular.getInfo().getSegment());
        // The total is the configured block count, the same value held in mMaxBlockNumber.
        returnedBlockSemantics.setBlocksTotalNumber(mPsySessionParams.getBlocks().size());

        return returnedBlockSemantics;
    }

    /**
     * Checks run in order and the first match wins. mMode 0 with vMode 0 is a single target
     * whatever bMode or nMode hold. mMode 2, vMode 0 with nMode "T" gives the crowding backward
     * masking on lateral masking type even when mDistX and mDistY are both 0.
     */
    private PsyEngineBlockSemantics.BlockTypeEnum determineBlockType(PsyBlock psyBlock) {

        int vMode =  psyBlock.getVMode();
        int mMode =  psyBlock.getMmode();
        int bMode =  psyBlock.getBMode();
        int mDistX = psyBlock.getMDistX();
        int mDistY = psyBlock.getMDistY();
        String nMode = psyBlock.getNMode();

        // Short-circuit evaluation means nMode is compared only after the mode checks in its
        // branch pass, so a null nMode throws only in those cases.
        if(mMode == 0 && vMode == 2 && nMode.equals("T")) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_CROWDING_ON_TARGET;
        }
        else if(mMode == 0 && vMode == 0) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_SINGLE_TARGET;
        }

        else if(mMode == 2 && vMode == 0 && nMode.equals("T")) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_CROWDING_BACKWARD_MASKING_ON_LATERAL_MASKING;
        }
        else if(mMode == 2 && vMode == 0 && mDistX == 0 && (mDistY == 0 || mDistY == 1)) {

            // Two gabors needs mDistX 0 and mDistY 0 or 1; a block with mDistY 2 falls through to
            // the bMode checks.
            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_TWO_GABORS;
        }
        else if(mMode == 2 && vMode == 0 && bMode == 0) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_LATERAL_MASKING;
        }
        else if(mMode == 2 && vMode == 0 && bMode == 2) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_LATERAL_MASKING_CROSS;
        }

        else if(mMode == 0 && vMode == 2 && bMode == 0) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_BACKWARD_MASKING;
        }
        else if(mMode == 0 && vMode == 2 && bMode == 2) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_BACKWARD_MASKING_CROSS;
        }

        else if(mMode == 2 && vMode == 2 && bMode == 0 && nMode.equals("T")) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_CROWDING_ON_LATERAL_MASKING;
        }
        else if(mMode == 2 && vMode == 2 && bMode == 0) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_BACKWARD_MASKING_ON_LATERAL_MASKING;
        }
        else if(mMode == 2 && vMode == 2 && bMode == 2) {

            return PsyEngineBlockSemantics.BlockTypeEnum.TRAINING_BACKWARD_MASKING_ON_LATERAL_MASKING_CROSS;
        }
        else {

            // Reached by any unmatched combination, for example mMode 1, or mMode 0 and vMode 2
            // with bMode 1 and an nMode other than "T".
            return PsyEngineBlockSemantics.BlockTypeEnum.UNKNOWN;
        }
    }

    private void initializeSession(PsyRegular psyRegular, float dpi) {

        mPsyRegular = psyRegular;
        mPsySessionParams = mPsyRegular.getSessionParams();
        // Read only by toString; the semantics read the segment from mPsyRegular again.
        mPsySegment =  mPsyRegular.getInfo().getSegment();
        // The count is taken once here, so the stop check uses the block list size as it was at
        // construction.
        mMaxBlockNumber = mPsySessionParams.getBlocks().size();
        mPsyScoreCalculations = mPsyRegular.getScoreCalculations();
        mPsySessionGames = mPsyRegular.getSessionGames();
        mDPI = dpi;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("MaxBlockNumber: ").append(mMaxBlockNumber).append("\n");
        sb.append("Segment: ").append(mPsySegment).append("");

        return sb.toString();
    }
}
