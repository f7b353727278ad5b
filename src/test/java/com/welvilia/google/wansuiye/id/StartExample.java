/*
 * Runs LuaActivity under Robolectric with the billing service registered and drives each Lua
 * global once, printing each call, its return value, what listeners received and, through
 * ShadowLog.stream, the SDK log lines. Its static helpers are shared with LuaActivityTest:
 * bindPlayBilling registers the service for Play's bind intent, and call invokes a Lua global the
 * way a script would.
 */
package com.welvilia.google.wansuiye.id;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The start: launches LuaActivity with Play billing bound, calls each Lua function once, prints the results. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private final List<Object> heard = new ArrayList<Object>();
    private LuaState lua;

    static void bindPlayBilling(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric hands this service's binder to any bindService whose intent matches this
        // action and package, the same pair IabHelper binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new PlayBillingService(app));
    }

    /** Calls a Lua global as a script does; "listener" becomes a function adding its table to heard. */
    static Object call(LuaState lua, List<Object> heard, String name, String... args) {
        lua.getGlobal(name);
        for (String arg : args) {
            // The literal "listener" becomes a Java function that, when Lua calls it, converts its
            // first argument to a Map and appends it to heard; every other argument is pushed as a
            // Lua string, so values such as the VIP level arrive as strings.
            if (arg.equals("listener")) {
                lua.pushJavaFunction(l -> {
                    heard.add(l.toJavaObject(1, Map.class));
                    return 0;
                });
            } else {
                lua.pushString(arg);
            }
        }
        // One result is requested, so a function that returns nothing still leaves nil, which
        // comes back as null.
        lua.call(args.length, 1);
        return lua.toJavaObject(-1, Object.class);
    }

    private void play(String name, String... args) {
        System.out.println("> " + name + Arrays.toString(args));
        System.out.println("< " + name + " returned " + call(lua, heard, name, args));
    }

    @Test
    public void playTheGameScripts() {
        Application app = RuntimeEnvironment.getApplication();
        bindPlayBilling(app);
        CoronaEnvironment.addRuntimeListener(runtime -> lua = runtime.getLuaState());
        // Every Log line goes to standard output, so SDK activity appears among the printed calls.
        ShadowLog.stream = System.out;
        LuaActivity activity = Robolectric.buildActivity(LuaActivity.class).setup().get();

        play("spLogin", "player-1001");
        play("online", "player-1001", "Ming", "s12", "en", "88231", "7", "Jade Palace");
        play("checkpermission");
        play("requestpermission", "listener");
        System.out.println("(the user grants storage)");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // Permissions are granted on the shadow first so the next checkpermission sees them, and
        // then the answer is fed to the activity as Android would after the dialog.
        activity.onRequestPermissionsResult(1, storage, new int[] {0, 0});
        // remove(0) takes the listener's table out, so heard holds only the next one.
        System.out.println("< requestpermission's listener got " + heard.remove(0));
        play("checkpermission");
        play("pay", "gem_pack_60", "order-5531", "listener");
        System.out.println("(the user closes the purchase screen without paying)");
        // 9999 is the request code pay launches the purchase screen with, as LuaActivityTest
        // checks; this cancel ends the purchase.
        activity.onActivityResult(9999, Activity.RESULT_CANCELED, null);
        System.out.println("< pay's listener got " + heard.remove(0));
    }
}
