/* Stand-in for JNLua's LuaType: the types of the values that the stand-in LuaState holds. */
package com.naef.jnlua;

public enum LuaType {
    NIL, NUMBER, STRING, TABLE, FUNCTION
}
