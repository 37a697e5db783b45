/*
 * Serializes a SessionRecord to an XML string with Simple XML's Persister on a background thread,
 * then passes the string and the record to one listener on the UI thread.
 */
package com.gartenex.android.core.engine.logger;

import android.os.AsyncTask;

import com.gartenex.android.core.engine.logger.business.SessionRecord;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.core.Persister;

public class PsySessionRecordSerializerAsyncTask extends AsyncTask<SessionRecord, Void, String> {
	
	public interface SessionRecordSerializerTaskListener {
		public void onPsySessionRecordReady(String xmlString, SessionRecord sessionRecord);
	}

	/**
	 * Holds one listener; calling addListener again replaces it.
	 */
	private SessionRecordSerializerTaskListener mListener;
	private SessionRecord mSessionRecord;
	
	public void addListener(SessionRecordSerializerTaskListener listener) {
		mListener = listener;
	}
	
	
	@Override
	protected String doInBackground(SessionRecord... params) {
		
		Persister persister = new Persister();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Only the first argument is serialized, and it is kept for onPostExecute.
		mSessionRecord = params[0];
		try {
			persister.write(mSessionRecord, outputStream);
		} catch (Exception e) {
			// On any serialization failure, the listener receives null as the XML string.
			return null;
		}
		
		return new String(outputStream.toByteArray());
	}
	
	@Override
	protected void onPostExecute(String xmlString) {
		// Without a listener, the result is dropped.
		if (mListener != null) {
			mListener.onPsySessionRecordReady(xmlString, mSessionRecord);
		}
	}
}
