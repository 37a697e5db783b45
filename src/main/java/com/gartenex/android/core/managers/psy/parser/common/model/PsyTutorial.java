/*
 * Describes one tutorial by name, block number and a force flag. toString prints these as three
 * labelled lines, and PsyTutorials joins those lines into its list dump.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyTutorial {

    private String mName;
    private int mBlock;
    /**
     * Stays false until setForce is called.
     */
    private boolean mForce;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getBlock() {
        return mBlock;
    }

    public void setBlock(int block) {
        this.mBlock = block;
    }

    public boolean isForce() {
        return mForce;
    }

    public void setForce(boolean force) {
        this.mForce = force;
    }

    @Override
    public String toString() {
        String retVal = "";
        retVal += "Name: " + mName;
        retVal += "\nBlock: " + mBlock;
        retVal += "\nForce: " + mForce;
        return retVal;
    }
}
