/* Stand-in for JNLua's LuaState, the engine's Lua bridge. No Lua interpreter: a real value stack
 * per call, a registry, tables, globals, and calls of Java functions. Values are null (nil),
 * Double (number), String, Map (table) and JavaFunction. */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Map<Integer, Object> registry = new HashMap<Integer, Object>();
    private final Map<String, Object> globals = new HashMap<String, Object>();
    private List<Object> stack = new ArrayList<Object>();
    private int lastRef = 0;

    public int getTop() {
        return stack.size();
    }

    /** A 0-based position in the current call's stack for a Lua index (negative from the top). */
    private int position(int index) {
        return index > 0 ? index - 1 : stack.size() + index;
    }

    private Object value(int index) {
        int position = position(index);
        return position >= 0 && position < stack.size() ? stack.get(position) : null;
    }

    public LuaType type(int index) {
        Object value = value(index);
        return value == null ? LuaType.NIL : value instanceof Double ? LuaType.NUMBER
                : value instanceof String ? LuaType.STRING : value instanceof Map ? LuaType.TABLE : LuaType.FUNCTION;
    }

    public <T> T toJavaObject(int index, Class<T> type) {
        return type.cast(value(index));
    }

    public void pushValue(int index) {
        stack.add(value(index));
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushNumber(double value) {
        stack.add(value);
    }

    public void pushInteger(int value) {
        stack.add((double) value);
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function);
    }

    private Object pop() {
        return stack.remove(stack.size() - 1);
    }

    public void newTable(int arrayCount, int recordCount) {
        stack.add(new LinkedHashMap<String, Object>());
    }

    /** t[key] = v, where t is the table at index and v the value on top, which is popped. */
    @SuppressWarnings("unchecked")
    public void setField(int index, String key) {
        Map<String, Object> table = (Map<String, Object>) stack.get(position(index));
        table.put(key, pop());
    }

    public void setGlobal(String name) {
        globals.put(name, pop());
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    /** Pops the value on top into the registry and returns its reference. */
    public int ref(int index) {
        registry.put(++lastRef, pop());
        return lastRef;
    }

    public void unref(int index, int reference) {
        registry.remove(reference);
    }

    public void rawGet(int index, int key) {
        stack.add(registry.get(key));
    }

    /** Calls the function below the nargs arguments on top in a frame of its own; leaves nresults results (all if negative). */
    public void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        if (!(value(base + 1) instanceof JavaFunction)) {
            throw new LuaRuntimeException("attempt to call a " + type(base + 1).name().toLowerCase() + " value");
        }
        JavaFunction function = (JavaFunction) stack.get(base);
        List<Object> caller = stack;
        List<Object> frame = new ArrayList<Object>(caller.subList(base + 1, caller.size()));
        caller.subList(base, caller.size()).clear();
        stack = frame;
        int count;
        try {
            count = function.invoke(this);
        } finally {
            stack = caller;
        }
        for (int i = 0; i < (nresults < 0 ? count : nresults); i++) {
            stack.add(i < count ? frame.get(frame.size() - count + i) : null);
        }
    }

    private LuaRuntimeException badArgument(int index, String expected) {
        String got = index > stack.size() ? "no value" : type(index).name().toLowerCase();
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got " + got + ")");
    }

    /** The string at index; a number is turned into its string, as Lua does. */
    public String checkString(int index) {
        Object value = value(index);
        if (value instanceof Double) {
            double number = (Double) value;
            return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
        }
        if (!(value instanceof String)) {
            throw badArgument(index, "string");
        }
        return (String) value;
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw badArgument(index, type.name().toLowerCase());
        }
    }
}
