/* Stand-in for the AIHelp chat SDK: init calls the init callback; the chat is logged, not shown. */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

/**
 * Nothing here keeps state except the init callback, so setName and setSDKLanguage only log and
 * never reach showElva, and init ignores appKey.
 */
public class ELvaChatServiceSdk {
    private static final String TAG = "AIHelp";
    private static OnInitializationCallback initializationCallback;

    public interface OnInitializationCallback {
        void onInitialized();
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initializationCallback = callback;
    }

    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i(TAG, "init " + appId + " at " + domain);
        if (initializationCallback != null) {
            initializationCallback.onInitialized();
        }
    }

    public static void setName(String name) {
        Log.i(TAG, "setName " + name);
    }

    public static void setSDKLanguage(String language) {
        Log.i(TAG, "setSDKLanguage " + language);
    }

    public static void showElva(String userName, String userId, String serverId, String showConversation,
                                HashMap<String, Object> config) {
        Log.i(TAG, "showElva " + userName + " " + userId + " " + serverId + " " + showConversation + " " + config);
    }
}
