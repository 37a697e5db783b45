/*
 * Keeps a table of training pace items in a SparseArray, plus the id of the last item used, and
 * finds items by their id or by their value. Each lookup scans every entry by index instead of
 * using the SparseArray key. It therefore works whatever keys the items were stored under. The
 * first match wins, and null means no match.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;
import android.util.SparseArray;

public class PsyTrainingPaceDict {

    public enum PsyTrainingPaceEnum {
        SLOW(1, "Slow"),
        SLOWER(2, "Slower"),
        MEDIUM(3, "Medium"),
        FAST(4, "Fast"),
        FASTER(5, "Faster");

        private int mId;
        private String mName;

        PsyTrainingPaceEnum(int id, String name) {
            mId = id;
            mName = name;
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        /**
         * Compares against the display name, ignoring case, so "medium" gives MEDIUM and "slower"
         * gives SLOWER. Empty, null or unmatched text throws a RuntimeException.
         */
        public static PsyTrainingPaceEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsyTrainingPaceEnum trainingPaceEnum : PsyTrainingPaceEnum.values()) {
                    if (text.equalsIgnoreCase(trainingPaceEnum.toString())) {
                        return trainingPaceEnum;
                    }
                }
            }

            throw new RuntimeException("ProgramStatus not identified: " + text);
        }


        @Override
        public String toString() {
            return mName;
        }
    }

    private SparseArray<PsyTrainingPaceItem> mItems = new SparseArray<>();
    private int mLastUsedItemId;

    public SparseArray<PsyTrainingPaceItem> getItems() {
        return mItems;
    }

    public void setItems(SparseArray<PsyTrainingPaceItem> items) {
        mItems = items;
    }

    public int getLastUsedItemId() {
        return mLastUsedItemId;
    }

    public void setLastUsedItemId(int lastUsedItemId) {
        this.mLastUsedItemId = lastUsedItemId;
    }

    /**
     * Scans entries with valueAt in SparseArray index order, which is ascending key order. If two
     * items share an id, the one stored under the smaller key is returned.
     */
    public PsyTrainingPaceItem getItemById(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            PsyTrainingPaceItem item = mItems.valueAt(i);
            if (id == item.getId()) {
                return item;
            }
        }

        return null;
    }

    /**
     * Works like getItemById but matches on the stored value. Returns null when the table is empty
     * or nothing matches, so callers must check the result.
     */
    public PsyTrainingPaceItem getItemByValue(int value) {
        for (int i = 0; i < mItems.size(); i++) {
            PsyTrainingPaceItem item = mItems.valueAt(i);
            if (value == item.getValue()) {
                return item;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "PsyTrainingPaceDict{" +
                "mLastUsedItemId=" + mLastUsedItemId +
                ", mItems=" + mItems +
                '}';
    }
}
