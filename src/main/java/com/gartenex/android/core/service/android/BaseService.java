/*
 * Base for the app's started services: each instance has its fields injected when created and
 * refuses binding.
 */
package com.gartenex.android.core.service.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartenex.android.core.service.ServiceContext;

public class BaseService extends Service {

    @Override
    public void onCreate() {
        ServiceContext.inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
