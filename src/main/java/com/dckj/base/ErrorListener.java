package com.dckj.base;

/** Told of each error handed to BaseLuaFunction. */
public interface ErrorListener {
    void Error(String error);
}
