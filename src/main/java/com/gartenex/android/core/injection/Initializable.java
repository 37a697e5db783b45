package com.gartenex.android.core.injection;

/**
 * Every object interested in initializing itself during object staging should implement the Initializable class.
 */
public interface Initializable {
    /**
     * Init all related initialization piece.
     */
    public void init();
}
