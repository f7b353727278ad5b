/* Stand-in for the Corona engine's task dispatcher: send runs the task at once with the runtime
 * of the dispatcher's Lua state (the engine queues it for its Lua thread). */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        runtime = new CoronaRuntime(luaState);
    }

    public void send(CoronaRuntimeTask task) {
        task.executeUsing(runtime);
    }
}
