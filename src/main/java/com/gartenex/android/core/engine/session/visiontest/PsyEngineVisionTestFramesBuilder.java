/*
 * Builds the individual display frames of a vision test trial: fixation, a blank with randomized
 * duration, the target and the answer frames. Images are looked up in the vision test's session
 * images, either by a numeric key attribute or by a target and variant pair. They are turned into
 * bitmaps through PsyEngineFramesBuilderUtils and placed relative to the center point given at
 * construction. A missing image key stops frame building with an InvalidParameterException.
 */
package com.gartenex.android.core.engine.session.visiontest;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.gartenex.android.core.engine.business.PsyEngineFrame;
import com.gartenex.android.core.engine.business.PsyEngineSprite;
import com.gartenex.android.core.engine.utils.PsyEngineFramesBuilderUtils;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsySessionImages;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;
import com.gartenex.android.core.ui.util.VisualUtils;

import java.security.InvalidParameterException;
import java.util.Random;

public class PsyEngineVisionTestFramesBuilder {

    private PsyVisionTest mPsyVisionTest;
    private Point mCenterPoint;

    private PsyEngineFramesBuilderUtils mFramesBuilderUtils = new PsyEngineFramesBuilderUtils();
    private VisualUtils mVisualUtils = new VisualUtils(null);
    private Random mRandom = new Random();

    public PsyEngineVisionTestFramesBuilder(PsyVisionTest psyVisonTest, Point centerPoint){

        mPsyVisionTest = psyVisonTest;
        mCenterPoint = centerPoint;
    }

    public PsyEngineFrame createFixationFrame(int frameDuration){

        PsyEngineFrame returnedFrame = new PsyEngineFrame();
        returnedFrame.setFrameType(PsyEngineFrame.PsyFrameTypeEnum.FIXATION);
        returnedFrame.setDisplayTime(frameDuration);

        // The fixation image is the practice board's circle, placed relative to the session
        // center.
        int circleKey = mPsyVisionTest.getPracticeBoard().getCircleKey();
        addSessionCenteredSprite(returnedFrame, circleKey);

        return returnedFrame;
    }

    public PsyEngineFrame createFixedRandomFrame(int fixedFrameDuration, int randomFrameDuration){

        PsyEngineFrame returnedFrame = new PsyEngineFrame();
        returnedFrame.setFrameType(PsyEngineFrame.PsyFrameTypeEnum.BLANK);
        // The duration is the fixed part plus a random amount from 0 to randomFrameDuration
        // inclusive, so 500 and 200 give 500 to 700; a negative random part makes nextInt throw
        // IllegalArgumentException.
        returnedFrame.setDisplayTime(fixedFrameDuration + mRandom.nextInt(randomFrameDuration + 1));

        return returnedFrame;
    }

    public PsyEngineFrame createTargetFrame(int frameDuration, int target, int variant, int line,
                                            boolean backwardMasking, int backwardMaskingVariant, float ratio) {

        PsyEngineFrame returnedFrame = new PsyEngineFrame();
        returnedFrame.setFrameType(PsyEngineFrame.PsyFrameTypeEnum.TARGET);
        returnedFrame.setDisplayTime(frameDuration);

        // The image is chosen by target and variant, so that pair must exist in the session
        // images.
        PsyImage psyImage = getCSEPsyImage(target, variant);

        Bitmap targetBitmapRotated = mFramesBuilderUtils.fetchBitmap(psyImage);

        if(backwardMasking) {

            // The mask offset scales with target and is truncated, so ratio 1.5 and target 7 give
            // 10.
            int maskingPsyImageLeft = (int)(ratio * target);
            int maskingVariant = backwardMaskingVariant;

            // The mask is added to the frame before the target bitmap and uses the unrotated
            // target image as reference.
            mFramesBuilderUtils.addMatrix(returnedFrame, maskingVariant, maskingPsyImageLeft, 0, psyImage, mCenterPoint, true);
        }

        // Rotation by line applies only to the target bitmap, not to the mask.
        targetBitmapRotated = mVisualUtils.RotateBitmap(targetBitmapRotated, line);

        mFramesBuilderUtils.addBitmap(returnedFrame, targetBitmapRotated, mCenterPoint);

        return returnedFrame;
    }

    public PsyEngineFrame createAnswerFrame(PsyEngineFrame.PsyFrameTypeEnum whichAnswer) {

        PsyEngineFrame returnedFrame = new PsyEngineFrame();
        // Answer frames carry only their type, with no display time or sprites.
        returnedFrame.setFrameType(whichAnswer);

        return returnedFrame;
    }

    private PsyImage getCSEPsyImage(int target, int variant) {

        PsySessionImages.PsyImageKey key = new PsySessionImages.PsyImageKey(target,variant);
        PsyImage psyImage = mPsyVisionTest.getSessionImages().getImagesByCustomKey().get(key);

        if(psyImage == null) {

            throw new InvalidParameterException("Image cannot be fetched, key not found, key: " + key.toString() );
        }

        return psyImage;
    }

    private PsyImage getSessionPsyImage(int key) {

        // Fixation images are looked up by key attribute, in a different map from the target and
        // variant lookup above.
        PsyImage psyImage = mPsyVisionTest.getSessionImages().getImagesByKeyAtt().get(key);

        if(psyImage == null) {

            throw new InvalidParameterException("Image cannot be fetched, key not found, key: " + key );
        }

        return psyImage;
    }

    private void addSessionCenteredSprite(PsyEngineFrame frame, int imageKey) {

        PsyImage psyImage = getSessionPsyImage(imageKey);

        Bitmap bitmap = mFramesBuilderUtils.fetchBitmap(psyImage);

        PsyEngineSprite sprite = new PsyEngineSprite();

        sprite.setImage(bitmap);
        // The left-top corner is derived from the image's own center and the session center point.
        sprite.setLeftTop(mVisualUtils.getLeftTopPoint(mFramesBuilderUtils.getCenterOfImage(psyImage), mCenterPoint));

        frame.getSprites().add(sprite);
    }
}
