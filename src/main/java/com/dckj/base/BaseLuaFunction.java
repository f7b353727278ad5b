package com.dckj.base;

import java.util.ArrayList;
import java.util.List;

/** Keeps the error listeners and hands each error to all of them. */
public class BaseLuaFunction {
    private static final List<ErrorListener> listeners = new ArrayList<ErrorListener>();

    public static void adderrorlinsterner(ErrorListener listener) {
        listeners.add(listener);
    }

    public static void reportError(String error) {
        for (ErrorListener listener : listeners) {
            listener.Error(error);
        }
    }
}
