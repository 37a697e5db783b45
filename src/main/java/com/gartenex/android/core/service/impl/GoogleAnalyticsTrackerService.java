package com.gartenex.android.core.service.impl;

import com.gartenex.android.core.managers.tracking.ITracker;

public interface GoogleAnalyticsTrackerService extends ITracker {
}
