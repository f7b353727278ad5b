/* Stand-in for JNLua's JavaFunction, a Java function callable from Lua: it reads its arguments
 * from the Lua state and returns how many results it left on top of the stack. */
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
