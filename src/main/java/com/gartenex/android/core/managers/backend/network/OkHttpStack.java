/*
 * Gives Volley's URL-connection stack connections opened through an OkHttp client, which is
 * created lazily on the first createConnection call and then reused.
 */
package com.gartenex.android.core.managers.backend.network;

import com.android.volley.toolbox.HurlStack;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Singleton
public class OkHttpStack extends HurlStack {

    private OkHttpClient mClient;

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient.open(url);
    }
}
