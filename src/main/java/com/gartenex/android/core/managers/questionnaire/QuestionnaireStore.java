/*
 * Holds questionnaire wrappers in a two-level map, keyed by user id and then by version, and
 * mirrors it to a private JSON file in app storage. init loads the file, or starts empty when the
 * file does not exist yet. Each put or clear changes the map under the write lock and rewrites the
 * whole file before releasing it, while get reads under the read lock.
 */
package com.gartenex.android.core.managers.questionnaire;

import android.content.Context;

import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.injection.Initializable;
import com.gartenex.android.core.managers.questionnaire.model.QuestionnaireWrapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Singleton
public class QuestionnaireStore implements Initializable {

    static class QuestionnaireMap extends HashMap<String, QuestionnaireWrapper> {
        private static final long serialVersionUID = 1L;
    }

    static class QuestionnaireUsersMap extends HashMap<Integer, QuestionnaireMap> {
        private static final long serialVersionUID = 1L;
    }

    private static final String STORE_FILE = QuestionnaireMap.class.getName() + ".json";

    /**
     * Taken from the application when the store is created rather than injected.
     */
    private Context mContext = CommonApplication.getAppContext();
    @Inject
    private JSON mJson;
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Null until init runs readStore; get, put and clear assume it is set.
     */
    private QuestionnaireUsersMap mMap;

    @Override
    public void init() {
        readStore();
    }

    public QuestionnaireWrapper get(int userId, String version) {
        mLock.readLock().lock();

        final QuestionnaireMap map = mMap.get(userId);
        if (map == null) {
            mLock.readLock().unlock();
            return null;
        }

        final QuestionnaireWrapper wrapper = map.get(version);

        mLock.readLock().unlock();
        return wrapper;
    }

    public void put(int userId, QuestionnaireWrapper wrapper) {
        mLock.writeLock().lock();
        QuestionnaireMap map = mMap.get(userId);
        if (map == null) {
            map = new QuestionnaireMap();
            mMap.put(userId, map);
        }

        // The version key comes from the wrapper's answers, not from a parameter, so the answers
        // must be non-null and carry a version.
        map.put(wrapper.getAnswers().getVersion(), wrapper);

        try {
            writeStore();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void clear(int userId, String version) {
        mLock.writeLock().lock();
        QuestionnaireMap map = mMap.get(userId);
        if (map == null) {
            mLock.writeLock().unlock();
            return;
        }

        // Maps the version to null instead of removing it; get then returns null for it and
        // uploadUnsentQuestionnaires skips it.
        map.put(version, null);

        try {
            writeStore();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Returns the live map itself, without taking the lock.
     */
    public QuestionnaireUsersMap getMap() {
        return mMap;
    }

    /**
     * A missing file means nothing has been saved yet, so the store starts empty; any other read
     * failure is turned into IllegalStateException.
     */
    private void readStore() {
        InputStream stream = null;
        try {
            stream = mContext.openFileInput(STORE_FILE);
            mMap = mJson.deserialize(stream, QuestionnaireUsersMap.class);
        } catch (final FileNotFoundException e) {
            mMap = new QuestionnaireUsersMap();
        } catch (final IOException e) {
            throw new IllegalStateException("could not read questionnaire list", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    private void writeStore() {
        OutputStream stream = null;
        try {
            // MODE_PRIVATE replaces the file's content, so every write stores the full current
            // map.
            stream = mContext.openFileOutput(STORE_FILE, Context.MODE_PRIVATE);
            mJson.serialize(mMap, stream);
        } catch (final IOException e) {
            throw new IllegalStateException("could not write questionnaire list", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                }
            }
        }
    }
}
