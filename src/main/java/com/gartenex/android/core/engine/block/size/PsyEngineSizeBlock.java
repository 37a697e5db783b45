/*
 * Builds one trial of a size-varying orientation test: a fixation frame, a fixed-plus-random
 * interval frame, a target frame and a four-way answer frame. The constructor resolves the test
 * parameters once from the vision test model. Each getNextTrialImpl call then reads the current
 * target level from the inherited state and uses it to index both the size list and the
 * size-to-threshold list. One random quarter-turn orientation feeds both the target frame and the
 * expected answer, so the two always agree.
 */
package com.gartenex.android.core.engine.block.size;

import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerTopBottomRightLeft.PsyEngineAnswerUpDownRightLeftEnum;
import com.gartenex.android.core.engine.block.AbstractPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineFrame.PsyFrameTypeEnum;
import com.gartenex.android.core.engine.session.visiontest.PsyEngineVisionTestFramesBuilder;
import com.gartenex.android.core.engine.trial.PsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyChangingSizeBlock;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyConvertSize2Thr;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyETestData;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyTest;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

import java.util.List;
import java.util.Random;

public class PsyEngineSizeBlock extends AbstractPsyEngineBlock {

    private PsyEngineVisionTestFramesBuilder mFramesBuilder;
    /**
     * Ordered target sizes; the current target level is an index into this list, so the level must
     * be below its length.
     */
    private PsyChangingSizeBlock mPsyChaingingSizeBlock;
    /**
     * Picks the orientation of each trial.
     */
    private Random mRandom;
    private PsyTest mPsyTest;
    /**
     * Per-level threshold values, indexed by the same target level as the sizes list.
     */
    private PsyConvertSize2Thr mPsyConvertSizeToTHR;
    private PsyETestData mPsyETestData;

    public PsyEngineSizeBlock(PsyVisionTest psyVisionTest, PsyEngineBlockInfo info) {
        super(info);

        mRandom = new Random();
        // Runs after super(info) so that getInfo() inside initializeBlock sees this block's info.
        initializeBlock(psyVisionTest);
    }

    @Override
    protected PsyEngineTrial getNextTrialImpl() {
        PsyEngineTrial trial = new PsyEngineTrial();
        List<PsyEngineFrame> frames = trial.getFrames();

        // add Fixation
        frames.add(mFramesBuilder.createFixationFrame(mPsyETestData.getFixdu1st()));

        // add Fixed Random
        frames.add(mFramesBuilder.createFixedRandomFrame(mPsyETestData.getPreisi(), mPsyETestData.getRandisi()));

        // add target
        int orientationAngle = mRandom.nextInt(4) * 90;
        // One level picks both the size and the threshold. For example, level 2 reads the third
        // entry of each list, and a level past either list's end makes List.get throw.
        int currentTargetLevel = getState().getCurrentTargetLevel();
        int targetContrast = mPsyTest.getContrast();
        int targetSize = mPsyChaingingSizeBlock.getSizes().get(currentTargetLevel);
        float tres = mPsyConvertSizeToTHR.getValues().get(currentTargetLevel);
        // The angle passed here is the same one setCorrectAnswer maps, so the drawn target and the
        // expected direction match.
        frames.add(mFramesBuilder.createTargetFrame(mPsyTest.getTdu(), targetSize, targetContrast, orientationAngle, mPsyTest.isCrowded(), mPsyTest.getNnumx(), mPsyTest.getDeltaRatio()));

        // add Answering frame
        frames.add(mFramesBuilder.createAnswerFrame(PsyFrameTypeEnum.ANSWER_TOP_BOTTOM_LEFT_RIGHT));

        // Records on the trial's info the values actually shown, plus the threshold contribution
        // for this level.
        setTargetInfo(trial, targetSize, targetContrast, tres);
        setCorrectAnswer(trial, orientationAngle);

        return trial;
    }

    private void initializeBlock(PsyVisionTest psyVisionTest) {
        PsyEngineBlockInfo blockInfo = getInfo();
        mFramesBuilder = new PsyEngineVisionTestFramesBuilder(psyVisionTest, blockInfo.getCenterPoint());
        mPsyChaingingSizeBlock = psyVisionTest.getChangingSizeBlock();
        // The block's original number selects which test supplies contrast, duration, crowding,
        // count and delta ratio for every trial of this block.
        mPsyTest = psyVisionTest.getETestData().getTestsByOriginalNum().get(blockInfo.getOriginalNumber());
        mPsyConvertSizeToTHR = psyVisionTest.getConvertSize2Thr();
        mPsyETestData = psyVisionTest.getETestData();
    }

    /**
     * Maps the angle to a direction; for example, nextInt(4) returning 3 gives 270, which expects
     * UP. Only 0, 90, 180 and 270 are ever generated, so each generated angle hits a case.
     */
    private void setCorrectAnswer(PsyEngineTrial trial, int orientationAngle) {
        PsyEngineAnswerTopBottomRightLeft correctAnswer = new PsyEngineAnswerTopBottomRightLeft();
        switch (orientationAngle) {
            case 0:
                correctAnswer.setAnswer(PsyEngineAnswerUpDownRightLeftEnum.RIGHT);
                break;

            case 90:
                correctAnswer.setAnswer(PsyEngineAnswerUpDownRightLeftEnum.DOWN);
                break;

            case 180:
                correctAnswer.setAnswer(PsyEngineAnswerUpDownRightLeftEnum.LEFT);
                break;

            case 270:
                correctAnswer.setAnswer(PsyEngineAnswerUpDownRightLeftEnum.UP);
                break;
        }

        trial.setCorrectAnswer(correctAnswer);
    }

    private void setTargetInfo(PsyEngineTrial trial, int targetSize, int targetContrast, float tres) {
        PsyEngineTrialInfo info = trial.getInfo();
        info.setTargetSize(targetSize);
        info.setTargetContrast(targetContrast);
        info.setThrContribution(tres);
    }

}
