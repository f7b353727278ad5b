/*
 * Robolectric tests that start LuaActivity and check what each Lua global and activity callback
 * does, through log lines, broadcasts, toasts, permission requests and listener tables. Every test
 * gets its Lua state from a runtime listener registered in @Before, builds the activity with
 * start(), and calls globals through StartExample.call, which collects listener tables into heard.
 * Most assertions read log messages by tag.
 */
package com.welvilia.google.wansuiye.id;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ansca.corona.CoronaEnvironment;
import com.dckj.base.BaseLuaFunction;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tables passed to Lua listener callbacks, in call order; tests compare its toString.
     */
    private final List<Object> heard = new ArrayList<Object>();
    private LuaState lua;
    private LuaActivity activity;

    @Before
    public void listenForRuntime() {
        // This must be registered before start(), because the runtime is made and its listeners
        // told during the activity's onCreate; registering later would leave lua null.
        CoronaEnvironment.addRuntimeListener(runtime -> lua = runtime.getLuaState());
    }

    private void start() {
        // setup() drives create, start and resume, so the system-bar flags set in onResume are
        // already applied when a test begins.
        activity = Robolectric.buildActivity(LuaActivity.class).setup().get();
    }

    private Object call(String name, String... args) {
        return StartExample.call(lua, heard, name, args);
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        ShadowLog.getLogsForTag(tag).forEach(log -> messages.add(log.msg));
        return messages;
    }

    /** The extras of the last broadcast with the action, which must stay in the app. */
    private String broadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The last matching intent wins, so only the latest broadcast is checked; if none
            // match, last stays null and getPackage throws NullPointerException.
            last = action.equals(intent.getAction()) ? intent : last;
        }
        assertEquals(app.getPackageName(), last.getPackage());
        // A missing extra prints as null, so ",null,1" means an empty uid, no email and status 1.
        return last.getStringExtra("uid") + "," + last.getStringExtra("email") + "," + last.getStringExtra("statusCode");
    }

    @Test
    public void startRegistersTheLuaFunctionsAndSetsUpTheSdks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Standard output goes to a buffer while the activity starts and is restored in finally
        // even if start throws, so the chat SDK's init message can be checked.
        System.setOut(new PrintStream(out, true));
        try {
            start();
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("AIHelp elva Initialization Done!"));
        assertTrue(IabObject.getInstance().getIabHelper() != null && LuaActivity.mFirebaseAnalytics != null);
        assertEquals(List.of("initActivate 2001 2"), logs("ADMonitor"));
        for (String name : new String[] {"spLogin", "online", "pay", "requestpermission"}) {
            // Called with no arguments, each of these four globals is expected to raise a
            // LuaRuntimeException whose message begins "bad argument #1".
            assertTrue(assertThrows(LuaRuntimeException.class, () -> call(name)).getMessage().startsWith("bad argument #1"));
        }
        // Lua numbers come back as Double, hence 0.0 while storage is not granted.
        assertEquals(0.0, call("checkpermission"));
        // Starting alone is expected to log nothing to AppsFlyer or Firebase and exactly one
        // AIHelp line.
        assertTrue(logs("AppsFlyer").isEmpty() && logs("Firebase").isEmpty() && logs("AIHelp").size() == 1);
    }

    @Test
    public void spLoginReportsThePlayerToAppsFlyerAndFirebase() {
        start();
        call("spLogin", "p42");
        assertEquals(List.of("trackEvent af_login {af_customer_user_id=p42}"), logs("AppsFlyer"));
        assertEquals(List.of("logEvent login Bundle[{uid=p42}]"), logs("Firebase"));
    }

    @Test
    public void onlineShowsTheChatForThePlayer() {
        start();
        // Six arguments are rejected; the seventh, the server name, is required.
        assertThrows(LuaRuntimeException.class, () -> call("online", "u1", "Ann", "s3", "en", "77", "5"));
        call("online", "u1", "Ann", "s3", "id", "77", "5", "Java");
        List<String> chat = logs("AIHelp");
        // Index 0 is the AIHelp line from start(), so the online call's lines are 1 to 3: the chat
        // name, the language, then showElva with user name, uid, server id, a fixed 1, and tags
        // built from show id, VIP level and server name.
        assertEquals(List.of("setName Panggil Aku Kaisar", "setSDKLanguage id"), chat.subList(1, 3));
        assertTrue(chat.get(3).startsWith("showElva Ann u1 s3 1 {elva-custom-metadata={"));
        assertTrue(chat.get(3).contains("elva-tags=[WSY, showID:77, viplv:5, serverName: Java]"));
        assertEquals(4, chat.size());
    }

    @Test
    public void payWithoutBillingTellsTheListener1001() {
        start();
        assertThrows(LuaRuntimeException.class, () -> call("pay", "gem1", "payload"));
        call("pay", "gem1", "payload", "listener");
        // With no billing service bound in this test, pay is expected to answer at once with
        // status 1001 and empty purchase fields, echoing the product id as iapId.
        assertEquals("[{statusCode=1001.0, receipt=, signature=, productId=, msg=, iapId=gem1}]", heard.toString());
    }

    @Test
    public void payThroughPlayBillingNeverPassesWithoutAValidSignature() {
        // The service is registered before start so the bind made during start finds it.
        StartExample.bindPlayBilling(app);
        start();
        call("pay", "gem1", "payload", "listener");
        // pay is expected to launch Play's purchase screen with request code 9999.
        assertEquals(9999, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(9999, Activity.RESULT_CANCELED, null);
        // The second cancel must reach no listener because the first closed the purchase, which is
        // why heard gets one gem1 entry.
        activity.onActivityResult(9999, Activity.RESULT_CANCELED, null);
        call("pay", "gem2", "payload", "listener");
        // RESULT_OK with both extras but a signature that fails verification must come back as
        // -1003, never as a paid purchase.
        activity.onActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem2\",\"purchaseState\":0,\"developerPayload\":\"payload\"}"));
        assertEquals("[{statusCode=1.0, receipt=, signature=, productId=, msg=, iapId=gem1}, "
                + "{statusCode=-1003.0, receipt=, signature=, productId=, msg=, iapId=gem2}]", heard.toString());
    }

    @Test
    public void checkpermissionAnswersTheStoragePermissionsState() {
        start();
        assertEquals(0.0, call("checkpermission"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting WRITE_EXTERNAL_STORAGE alone is enough for 1.0.
        assertEquals(1.0, call("checkpermission"));
    }

    @Test
    public void requestpermissionCallsTheListenerWithTheAnswer() {
        start();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        call("requestpermission", "listener");
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // requestpermission is expected to ask for both storage permissions with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, storage, new int[] {0, 0});
        // Both answers reach the listener: both granted gives statusCode 1, and one denied gives
        // 0.
        activity.onRequestPermissionsResult(1, storage, new int[] {0, -1});
        assertEquals("[{statusCode=1.0}, {statusCode=0.0}]", heard.toString());
        // After one request and two answers, requestTime is expected to be 1.
        assertEquals(1, activity.requestTime);
        call("requestpermission", "listener");
        // After the second request, registry reference 1 is expected to hold nil.
        lua.rawGet(LuaState.REGISTRYINDEX, 1);
        assertEquals(null, lua.toJavaObject(-1, Object.class));
    }

    @Test
    public void facebookLoginResultsBecomeFbLoginBroadcasts() {
        start();
        // Facebook results arrive under LoginManager.REQUEST_CODE: OK sends the uid with status 0,
        // while a cancel and any other result code both send an empty uid with status 1 and differ
        // only in the toast.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb7"));
        assertEquals("fb7,null,0", broadcast("fbLogin"));
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(",null,1", broadcast("fbLogin"));
        assertEquals("Facebook login cancel", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
        assertEquals(",null,1", broadcast("fbLogin"));
        assertEquals("Facebook login error", ShadowToast.getTextOfLatestToast());
        // Exactly three broadcasts are expected, one per result and none from start.
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void googleSignInResultsBecomeGoogleLoginBroadcasts() {
        start();
        // Google sign-in uses request code 1000; the id and email extras become uid and email, and
        // a cancel sends both empty with status 1.
        activity.onActivityResult(1000, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g9").putExtra(GoogleSignIn.EXTRA_EMAIL, "g9@example.com"));
        assertEquals("g9,g9@example.com,0", broadcast("googleLogin"));
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals(",,1", broadcast("googleLogin"));
    }

    @Test
    public void screenshotSavesTheWindowAsPng() throws Exception {
        start();
        File png = new File(new URI(activity.screenshot(activity)));
        assertEquals(activity.getFilesDir(), png.getParentFile());
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, which checks the format without
        // decoding the image.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        // This activity is created but never resumed; its screenshot is expected to be null, and
        // the decor view's drawing cache is expected to stay off.
        LuaActivity early = Robolectric.buildActivity(LuaActivity.class).create().get();
        assertEquals(null, early.screenshot(early));
        assertTrue(!early.getWindow().getDecorView().isDrawingCacheEnabled());
    }

    @Test
    public void onResumeHidesTheSystemBars() {
        start();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility());
        // SDK_INT is 18 for this one onResume and is then set to 35; at 18 only HIDE_NAVIGATION is
        // expected, since the immersive flags need a later API level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        activity.onResume();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void errorsReachAdMonitor() {
        start();
        BaseLuaFunction.reportError("missing key");
        // reportError is expected to reach an ADMonitor custom event with the error text appended.
        assertTrue(logs("ADMonitor").contains("custom event_75 app_key值缺失 missing key"));
    }
}
