/*
 * Parses one XML input stream off the main thread. doInBackground hands the first stream to a
 * PsyXmlParser, closes the stream and returns the PsyData. onPostExecute then delivers that result
 * on the UI thread to the registered listener.
 */
package com.gartenex.android.core.managers.psy.parser;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class PsyXmlParserAsyncTask extends AsyncTask<InputStream, Void, PsyData> {
    public interface IPsyXmlParserAsyncTaskListener {
        void onPsyDataReady(PsyData result);
    }

    /**
     * Holds at most one listener, since each addListener call overwrites the last. If it is null
     * when parsing ends, the result is dropped.
     */
    IPsyXmlParserAsyncTaskListener mListener;

    /**
     * Add Listener to PsyXmlParserAsyncTask
     * @param l listener to notify when the parsed data is ready
     */
    public void addListener(final IPsyXmlParserAsyncTaskListener l){
        mListener = l;
    }

    @Override
    protected void onPostExecute(PsyData psyData) {
        if (mListener != null) {
            mListener.onPsyDataReady(psyData);
        }
    }

    @Override
    protected PsyData doInBackground(InputStream... inputStreams) {
        PsyXmlParser p = new PsyXmlParser();
        // Only the first stream is used. Calling execute with no stream throws
        // ArrayIndexOutOfBoundsException.
        InputStream inputStream = inputStreams[0];
        PsyData result = p.parse(inputStream);

        // The stream is closed only after parse returns. A failed close is only logged, and the
        // parsed result is still delivered.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
