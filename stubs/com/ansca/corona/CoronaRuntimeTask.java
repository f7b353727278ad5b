/* Stand-in for the Corona engine's task, run on the Lua side with its runtime. */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
