package com.gartenex.android.core.engine.block;

import com.gartenex.android.core.engine.trial.IPsyEngineTrial;

/**
 * Descriptor of reversal trial
 */
public class PsyEngineReversalTrialDescriptor {

    /**
     * Reversal trial
     */
    private IPsyEngineTrial mTrial;

    /**
     * Defines if reversal is ignored
     */
    private boolean mIgnored;

    /**
     * Getters/Setters
     */
    public IPsyEngineTrial getTrial() { return mTrial; }
    /**
     * The updater sets this together with the trial's own reversal flags, so both hold the same
     * ignored value.
     */
    public void setTrial(IPsyEngineTrial trial) { mTrial = trial; }
    public boolean isIgnored() { return mIgnored; }
    public void setIgnored(boolean isIgnored) { mIgnored = isIgnored; }
}
