/*
 * Lua function spLogin reads the player id from the first Lua argument and reports one login with
 * it to two services: AppsFlyer gets event af_login with af_customer_user_id, and Firebase
 * Analytics gets event login with a uid parameter. It returns 0, so Lua receives no values.
 */
package com.welvilia.google.wansuiye.id;

import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/* 登录事件：上报玩家游戏内唯一id（AppsFlyer 与 Firebase）*/

public class LoginLuaFunction implements NamedJavaFunction {
    @Override
    public String getName() {
		
        return "spLogin";
    }

    @Override
    public int invoke(LuaState luaState) {
		
		String playerID = luaState.checkString(1);
		
		Log.i("TAG", "login"+playerID);
		
		final String eventID="af_login";
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_customer_user_id", playerID);
		AppsFlyerLib.getInstance().trackEvent(CoronaEnvironment.getApplicationContext(), eventID, eventValue);
		
		Bundle params = new Bundle();
		params.putString("uid", playerID);
		// This static field is only assigned in LuaActivity.onCreate, so it is null if this runs
		// before that.
		LuaActivity.mFirebaseAnalytics.logEvent("login",params);
		
		
        return 0;
    }
	



}
