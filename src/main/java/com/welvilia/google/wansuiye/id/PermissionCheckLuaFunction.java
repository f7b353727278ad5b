/*
 * Lua function checkpermission returns one integer that tells whether WRITE_EXTERNAL_STORAGE is
 * granted to the Corona activity: 0 when denied and 1 otherwise. The permission is checked twice,
 * once for the log line and once for the result.
 */
package com.welvilia.google.wansuiye.id;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/** 进行权限检测 */
public class PermissionCheckLuaFunction implements NamedJavaFunction {
    @Override
    public String getName() {
        return "checkpermission";
    }

    @Override
    public int invoke(LuaState luaState) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        System.out.println("checkpermission" + ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Lua receives 0 for denied and 1 for granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){//拒绝权限
            luaState.pushInteger(0);
        } else{ //允许权限
            luaState.pushInteger(1);
        }

        // Returning 1 tells Lua that one value was pushed.
        return 1;
    }
}
