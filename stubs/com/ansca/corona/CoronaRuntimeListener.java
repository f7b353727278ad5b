/* Stand-in for the Corona engine's runtime listener: told when a runtime has loaded. */
package com.ansca.corona;

public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);
}
