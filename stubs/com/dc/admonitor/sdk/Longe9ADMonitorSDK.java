/* Stand-in for the ADMonitor ad-monitoring SDK: logs what it is given instead of sending it. */
package com.dc.admonitor.sdk;

import android.content.Context;
import android.util.Log;

public class Longe9ADMonitorSDK {
    private static final String TAG = "ADMonitor";
    private static final Longe9ADMonitorSDK instance = new Longe9ADMonitorSDK();

    public static Longe9ADMonitorSDK getInstance() {
        return instance;
    }

    public void initActivate(Context context, String appKey, int appId, int channel, String secret) {
        Log.i(TAG, "initActivate " + appId + " " + channel);
    }

    public void custom(String event, String name, String value) {
        Log.i(TAG, "custom " + event + " " + name + " " + value);
    }
}
