package com.gartenex.android.core.managers.backend.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * Common retry policy, which defines number of attempts demonstrated {@link GORetryPolicy#DEFAULT_MAX_RETRIES}
 */
public class GORetryPolicy extends DefaultRetryPolicy {

    /** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * Each retry grows the timeout by half its current value, so with one retry the second attempt
     * waits 30000 + 30000 * 0.5 = 45000 ms.
     */
    public static final float DEFAULT_BACKOFF_MULT = 0.5f;

    public GORetryPolicy() {
        super(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if (error instanceof AuthFailureError) {
            // auth failures are never retried
            throw error;
        }
        // Counts the attempt and grows the timeout, then rethrows once the single allowed retry is
        // used up.
        super.retry(error);
    }

}
