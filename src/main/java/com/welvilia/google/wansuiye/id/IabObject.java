package com.welvilia.google.wansuiye.id;

import com.longe9.google.util.IabHelper;

/** Holds the one billing helper, set up by LuaActivity and used by PayLuaFunction. */
public class IabObject {
    private static final IabObject instance = new IabObject();
    private IabHelper iabHelper;

    public static IabObject getInstance() {
        return instance;
    }

    public void setIabHelper(IabHelper iabHelper) {
        this.iabHelper = iabHelper;
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }
}
