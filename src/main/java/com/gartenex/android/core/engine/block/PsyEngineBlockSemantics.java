/*
 * Holds descriptive data for a block: its training type, an orientation value, the segment it
 * belongs to and the total number of blocks. It only stores values through plain setters, and
 * toString joins them one per line.
 */
package com.gartenex.android.core.engine.block;

import com.gartenex.android.core.managers.psy.parser.regular.model.PsyInfo;

/**
 * Semantics data of block
 */
public class PsyEngineBlockSemantics {

    /**
     * Block semantic types enumeration
     */
    public enum BlockTypeEnum {
        /**
         * UNKNOWN is not the default: mBlockType stays null until setBlockType is called.
         */
        UNKNOWN,
        TRAINING_SINGLE_TARGET,
        TRAINING_LATERAL_MASKING,
        TRAINING_BACKWARD_MASKING,
        TRAINING_BACKWARD_MASKING_ON_LATERAL_MASKING,
        TRAINING_CROWDING_ON_TARGET,
        TRAINING_CROWDING_ON_LATERAL_MASKING,
        TRAINING_LATERAL_MASKING_CROSS,
        TRAINING_BACKWARD_MASKING_CROSS,
        TRAINING_BACKWARD_MASKING_ON_LATERAL_MASKING_CROSS,
        TRAINING_CROWDING_BACKWARD_MASKING_ON_LATERAL_MASKING,
        TRAINING_TWO_GABORS
    }

    /**
     * Type of block
     */
    private BlockTypeEnum mBlockType;

    /**
     * Orientation
     */
    private int mOrientation;

    /**
     * Segment to which block belongs
     */
    private PsyInfo.PsySegmentEnum mSegment;

    /**
     * Total number of blocks
     */
    private int mBlocksTotalNumber;

    /**
     * Getters/Setters
     */
    public BlockTypeEnum getBlockType() { return mBlockType; }
    /**
     * No validation is done, so a null type or segment is accepted.
     */
    public void setBlockType(BlockTypeEnum type) { mBlockType = type; }
    public int getOrientation() { return mOrientation; }
    public void setOrientation(int orientation) { mOrientation = orientation; }
    public PsyInfo.PsySegmentEnum getSegment() { return mSegment; }
    public void setSegment(PsyInfo.PsySegmentEnum segment) { mSegment = segment; }
    public int getBlocksTotalNumber() { return mBlocksTotalNumber; }
    public void setBlocksTotalNumber(int totalNumber) { mBlocksTotalNumber = totalNumber; }

    @Override
    public String toString() {
        // Fields that were never set print as null for the type and segment and as 0 for the
        // numbers.
        String ret = "Type: " + mBlockType;
        ret += "\nOrientation: " + mOrientation;
        ret += "\nSegment: " + mSegment;
        ret += "\nBlocks Total Number: " + mBlocksTotalNumber;
        return ret;
    }
}
