/*
 * Holds one game's name; toString prints it as "Name: " followed by the name.
 */
package com.gartenex.android.core.managers.psy.parser.regular.model;

public class PsyGame {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String toString(){
        return "Name: " + mName;
    }
}
