/*
 * Builds one trial of a detection block from the regular session model. A trial holds a fixation
 * frame, a fixed-random interval, a target frame in which the target is shown or not at random,
 * optional ISI and mask frames, and an answer frame. In two-interval sessions, a blank interval
 * and a second target frame with the opposite presence come before the answer. The block number
 * indexes the session's block list and the inherited target level indexes that block's targets,
 * whose key selects the image whose amplitude and width go into the trial info. The expected
 * answer follows the session's protocol, either yes/no or first/second.
 */
package com.gartenex.android.core.engine.block.training;

import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerFirstSecond.PsyEngineAnswerFirstSecondEnum;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerYesNo;
import com.gartenex.android.core.engine.answer.PsyEngineAnswerYesNo.PsyEngineAnswerYesNoEnum;
import com.gartenex.android.core.engine.block.AbstractPsyEngineBlock;
import com.gartenex.android.core.engine.block.PsyEngineBlockInfo;
import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.session.training.PsyEngineTrainingFramesBuilder;
import com.gartenex.android.core.engine.trial.PsyEngineTrial;
import com.gartenex.android.core.engine.trial.PsyEngineTrialInfo;
import com.gartenex.android.core.managers.logger.GOLogger;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyBlock;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyInfo.PsySegmentEnum;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyTarget;

import java.util.List;
import java.util.Random;

public class PsyEngineTrainingBlock extends AbstractPsyEngineBlock {

    private GOLogger mLogger = new GOLogger();
    private PsyRegular mPsyRegular;
    private PsyEngineTrainingFramesBuilder mFramesBuilder;
    private Random mRandom;

    public PsyEngineTrainingBlock(PsyRegular psyRegular, PsyEngineBlockInfo info) {
        super(info);

        mRandom = new Random();
        initializeBlock(psyRegular);
    }

    @Override
    protected PsyEngineTrial getNextTrialImpl() {
        PsyEngineTrial trial = new PsyEngineTrial();
        List<PsyEngineFrame> frames = trial.getFrames();

        // add Fixation
        frames.add(mFramesBuilder.createFixationFrame());

        // add Fixed Random
        frames.add(mFramesBuilder.createFixedRandomFrame());

        // calculate current segment number
        int segmentNumber = getInfo().getNumber();
        // calculate current target display
        boolean targetDisplayed = mRandom.nextBoolean();
        // calculate current target level
        int targetLevel = getState().getCurrentTargetLevel();

        mLogger.d("Creating target frame, traget display: " + targetDisplayed);
        // The same segment number and level drive both this frame and the image lookup in
        // setTrialInfo, so the recorded values describe the target shown.
        frames.add(mFramesBuilder.createTargetFrame(segmentNumber, targetLevel, targetDisplayed));
        // getPsyBlock indexes by getInfo().getNumber(), the same value as segmentNumber, so these
        // mode settings belong to the segment just drawn.
        PsyBlock currentBlock = getPsyBlock();
        int vmodeCode = currentBlock.getVMode();
        String nmodeCode = currentBlock.getNMode();
        int bmodeCode = currentBlock.getBMode();
        int bsoa = currentBlock.getBsoa();

        // Any mask follows the first target directly, before a second interval begins.
        addMaskFramesIfRequired(trial, vmodeCode, nmodeCode, bmodeCode, bsoa, segmentNumber);

        // in case of two interval we add second interval
        if (mPsyRegular.getSessionParams().getNumIFC() == 2) {
            // The second target frame shows the target exactly when the first did not, so exactly
            // one interval contains it. A true targetDisplayed therefore means the first interval
            // held it.
            frames.add(mFramesBuilder.createBlankIntervalFrame(segmentNumber));
            frames.add(mFramesBuilder.createTargetFrame(segmentNumber, targetLevel, !targetDisplayed));
            // The second target gets the same mask treatment as the first.
            addMaskFramesIfRequired(trial, vmodeCode, nmodeCode, bmodeCode, bsoa, segmentNumber);
        }

        // add Answering frame
        frames.add(mFramesBuilder.createAnswerFrame());
        // The answer is derived from the first interval's flag only, which fits both protocols:
        // YES/NO for a single interval, FIRST/SECOND for two.
        setCorrectAnswer(trial, targetDisplayed);

        setTrialInfo(trial, segmentNumber, targetLevel);

        return trial;
    }

    private void setTrialInfo(PsyEngineTrial trial, int segmentNumber, int targetLevel) {

        // The block is found by segment number and the target by level; the target's key then
        // selects the image.
        int segmentKey = getSegmentKey(segmentNumber, targetLevel);
        PsyImage currentImage = getImageByKey(segmentKey);

        // The image amplitude serves as the threshold contribution, and the contrast is its value
        // cast to int, which truncates toward zero, so 12.7 becomes 12.
        float thrContribution = currentImage.getImageAmp();
        PsyEngineTrialInfo trialInfo = trial.getInfo();
        trialInfo.setThrContribution(thrContribution);
        trialInfo.setTargetContrast((int) thrContribution);
        // The image width is reported as the target size.
        trialInfo.setTargetSize(currentImage.getWidth());
    }

    private PsyImage getImageByKey(int segmentKey) {
        // setTrialInfo uses the result without a check, so every target key must have an image in
        // the session images.
        return mPsyRegular.getSessionImages().getImagesByKeyAtt().get(segmentKey);
    }

    private int getSegmentKey(int segmentNumber, int targetLevel) {
        // An out-of-range segment number or target level makes List.get throw here.
        PsyBlock psyBlock = mPsyRegular.getSessionParams().getBlocks().get(segmentNumber);
        PsyTarget currentTarget = psyBlock.getTargets().get(targetLevel);

        return currentTarget.getKey();
    }

    private void setCorrectAnswer(PsyEngineTrial trial, boolean targetDisplayed) {
        // in case we have YES-NO protocol
        if (mPsyRegular.getInfo().getSegment() == PsySegmentEnum.YES_NO) {
            PsyEngineAnswerYesNo answer = new PsyEngineAnswerYesNo();
            if (targetDisplayed) {
                answer.setAnswer(PsyEngineAnswerYesNoEnum.YES);
            } else {
                answer.setAnswer(PsyEngineAnswerYesNoEnum.NO);
            }

            trial.setCorrectAnswer(answer);
        }

        // in case we have FIRST-SECOND protocol
        else {
            PsyEngineAnswerFirstSecond answerFirstSecond = new PsyEngineAnswerFirstSecond();
            if (targetDisplayed) {
                answerFirstSecond.setAnswer(PsyEngineAnswerFirstSecondEnum.FIRST);
            } else {
                answerFirstSecond.setAnswer(PsyEngineAnswerFirstSecondEnum.SECOND);
            }

            trial.setCorrectAnswer(answerFirstSecond);
        }

    }

    private void addMaskFramesIfRequired(PsyEngineTrial trial, int vmodeCode, String nmodeCode, int bmodeCode, int bsoa, int segmentNumber) {
        // if vmode = 2, or nmode = "T", or bmode = 2 and bsoa > 0 then mask present
        // and we should add the blank isi frame and the mask appears after the stimulus were displayed.
        boolean maskPresent = vmodeCode == 2 || nmodeCode.equals("T") || (bmodeCode == 2 && bsoa > 0);

        if (maskPresent) {
            mLogger.d("Mask required");
            // The blank ISI frame goes in before the mask so the mask appears after a gap
            // following the stimulus.
            PsyEngineFrame blankISIFrame = mFramesBuilder.createBlankIsiFrame(segmentNumber);
            trial.getFrames().add(blankISIFrame);

            PsyEngineFrame maskFrame = mFramesBuilder.createMaskFrame(segmentNumber);
            trial.getFrames().add(maskFrame);
        } else {
            mLogger.d("Mask not reuqired");
        }
    }

    private PsyBlock getPsyBlock() {
        return mPsyRegular.getSessionParams().getBlocks().get(getInfo().getNumber());
    }

    private void initializeBlock(PsyRegular psyRegular) {
        PsyEngineBlockInfo blockInfo = getInfo();
        // The training builder also receives the screen dpi, unlike the vision-test builder.
        mFramesBuilder = new PsyEngineTrainingFramesBuilder(psyRegular, blockInfo.getCenterPoint(), blockInfo.getDpi());
        mPsyRegular = psyRegular;
    }
}
