/*
 * Lua function requestpermission asks for the write and read external storage permissions and
 * reports each answer to a Lua listener. invoke stores a registry reference to the listener, a
 * dispatcher and a runtime task in static fields, then requests both permissions with request code
 * 1 on the UI thread. LuaActivity.onRequestPermissionsResult later calls
 * SDKBroadcastReceiver.onReceive directly, which stores the 0 or 1 answer in statusCode and sends
 * the task. The listener then receives a table holding that statusCode. Because this state is
 * static, a newer request replaces the listener of an older one.
 */
package com.welvilia.google.wansuiye.id;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class PermissionRequestLuaFunction implements NamedJavaFunction {


    @Override
    public String getName() {
        return "requestpermission";
    }
    /**
     * These static fields are shared between invoke and the nested receiver, which has no
     * reference to an instance.
     */
    private static int statusCode;
    private static CoronaRuntimeTask coronaTask;
    private static CoronaRuntimeTaskDispatcher dispatcher;
    private static LuaState listenerState;
    private static int listenerRef;

    @Override
    public int invoke(LuaState luaState) {
		luaState.checkType(1, LuaType.FUNCTION);
		// Copying argument 1 to the top lets ref store the listener whatever else was passed.
		luaState.pushValue(1);//方法压入栈顶
        // ref pops the copy pushed above. It stays until the next request on this Lua state
        // replaces it, so the listener can be called once per reported permission.
        if (listenerState == luaState) luaState.unref(LuaState.REGISTRYINDEX, listenerRef);
        listenerState = luaState;
        final int registryIndex = listenerRef = luaState.ref(LuaState.REGISTRYINDEX);//给function加引用，方法可以被回调之后不释放
        //dispatcher必须是Lua State dependent（状态相对的），所以得保证使用相同的dispatcher对象。
        dispatcher = new CoronaRuntimeTaskDispatcher(luaState);


        CoronaEnvironment.getCoronaActivity().runOnUiThread( new Runnable() {
            @Override
            public void run( ) {
				// Unlike PayLuaFunction, the task never releases the reference, so the same
				// listener serves every answer.
				coronaTask = new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						try {
							LuaState luaState = runtime.getLuaState();
							luaState.rawGet(LuaState.REGISTRYINDEX, registryIndex);
							luaState.newTable(0, 1);
							int table = luaState.getTop();
							luaState.pushInteger(statusCode);
							luaState.setField(table, "statusCode");
							luaState.call(1, 0);
						} catch (Exception e) {
							// An error raised while calling the listener is printed and not
							// rethrown.
							e.printStackTrace();
						}
					}
				};

                // Request code 1 matches the case in LuaActivity, where the answer at index 0
                // (WRITE) is skipped, so Lua only hears the READ answer.
                ActivityCompat.requestPermissions(CoronaEnvironment.getCoronaActivity(),
                        new String[]{   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1);
            }
        });
        return 0;
    }

    //Static receiver for the permission broadcast. When the broadcast is intercepted, store the result and call lua.
    public static class SDKBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TAG", "takeSDKBroadcast");
            if (intent.getAction().equals("permissionbroadcast")) { //permission broadcast
                // A missing type extra defaults to 0 and is reported as denied.
                statusCode	= intent.getIntExtra("type", 0);

            	// send queues the task to run on the Corona runtime thread for the Lua state the
            	// dispatcher was made from.
            	dispatcher.send(coronaTask);

            }
        }

    }

}
