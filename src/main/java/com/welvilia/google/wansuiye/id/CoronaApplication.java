/*
 * When the application is created, registers a runtime listener that exposes five Java functions
 * to Lua. Each time a Corona runtime reports it has loaded, every function is pushed onto that
 * runtime's Lua stack and stored as a global under its own getName value, so scripts call them by
 * that name.
 */
package com.welvilia.google.wansuiye.id;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** The app's start: once the Corona runtime has loaded, the game's Lua functions become Lua globals. */
public class CoronaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                LuaState luaState = runtime.getLuaState();
                NamedJavaFunction[] functions = {
                        new LoginLuaFunction(), new OnlineLuaFunction(), new PayLuaFunction(),
                        new PermissionCheckLuaFunction(), new PermissionRequestLuaFunction() };
                for (NamedJavaFunction function : functions) {
                    luaState.pushJavaFunction(function);
                    // setGlobal pops the pushed function, so each pass leaves the Lua stack as it
                    // found it.
                    luaState.setGlobal(function.getName());
                }
            }
        });
    }
}
