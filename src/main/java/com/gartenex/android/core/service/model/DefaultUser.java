package com.gartenex.android.core.service.model;

/**
 * The user of a {@link Session}. Sessions copy it with {@link #clone()} when they are copied.
 */
public class DefaultUser implements Cloneable {

    private String mName;

    public String getName() {
        return mName;
    }

    @Override
    public DefaultUser clone() {
        try {
            return (DefaultUser) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
