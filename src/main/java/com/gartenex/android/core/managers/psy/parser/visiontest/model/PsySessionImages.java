/*
 * Indexes session images in two ways: by an integer key in a SparseArray, and by a
 * size-and-contrast pair wrapped in PsyImageKey inside a HashMap. Both collections are created
 * empty and handed out live, and nothing copies an image from one index to the other. PsyImageKey
 * supplies value-based equals and hashCode, so a new key built from the same size and contrast
 * finds the stored image.
 */
package com.gartenex.android.core.managers.psy.parser.visiontest.model;

import android.util.SparseArray;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyImage;

import java.util.HashMap;
import java.util.Map;

public class PsySessionImages
{
    // ============================================================================================
    // Fields
    // ============================================================================================

    SparseArray<PsyImage> mImagesByKeyAtt;
    /**
     * Works only because PsyImageKey overrides both equals and hashCode; a lookup with new
     * PsyImageKey(10, 50) finds an image that was stored under a different instance holding the
     * same two numbers.
     */
    Map<PsyImageKey, PsyImage> mImagesByCustomKey;



    // ============================================================================================
    // Constructor
    // ============================================================================================

    public PsySessionImages()
    {
        // Both maps are created here so their getters never return null.
        mImagesByKeyAtt = new SparseArray<>();
        mImagesByCustomKey = new HashMap<>();
    }


    // ============================================================================================
    // Setters and Getters
    // ============================================================================================

    public SparseArray<PsyImage> getImagesByKeyAtt()
    {
        return mImagesByKeyAtt;
    }

    public Map<PsyImageKey, PsyImage> getImagesByCustomKey()
    {
        return mImagesByCustomKey;
    }


    // ============================================================================================
    // Others
    // ============================================================================================

    @Override
    public String toString()
    {
        String output = "";

        // Only the size-and-contrast index is printed, and the SparseArray is left out; HashMap
        // gives no fixed iteration order, so the images can appear in any order.
        for (PsyImageKey key : mImagesByCustomKey.keySet())
        {
            PsyImage image = mImagesByCustomKey.get(key);

            output += "\nIMAGE " + key.toString();
            output += "\n" + image.toString();
        }

        return output;
    }


    // ============================================================================================
    // Inner Classes
    // ============================================================================================

    public static class PsyImageKey
    {
        /**
         * Both fields are final, so a key's hash cannot change while the key sits in the map.
         */
        private final int mSize;
        private final int mContrast;

        public PsyImageKey(int size, int contrast)
        {
            mSize = size;
            mContrast = contrast;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            // instanceof is false for null, so equals(null) returns false here instead of
            // throwing.
            if (!(o instanceof PsyImageKey))
            {
                return false;
            }

            PsyImageKey imageKey = (PsyImageKey) o;

            return mSize == imageKey.mSize && mContrast == imageKey.mContrast;
        }

        @Override
        public int hashCode()
        {
            // Starting at 23 and multiplying by 31 at each step makes the order of the fields
            // matter. For size 10 and contrast 50: 23 * 31 + 10 = 723, then 723 * 31 + 50 = 22463.
            // Int overflow just wraps around, which is harmless for a hash.
            int result = 23;
            result = 31 * result + mSize;
            result = 31 * result + mContrast;
            return result;
        }


        @Override
        public String toString()
        {
            // The ints are formatted through %s, so size 10 and contrast 50 give
            // "<size:10,contrast:50>".
            return String.format("<size:%s,contrast:%s>", mSize, mContrast);
        }
    }
}
