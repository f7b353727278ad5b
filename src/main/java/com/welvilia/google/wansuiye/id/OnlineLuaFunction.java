/*
 * Lua function online opens the AIHelp customer service chat for the current player. It reads
 * seven string arguments (user id, user name, server id, language, show id, VIP level and server
 * name). Then, on the UI thread, it puts tags and a welcome text into custom metadata, sets the
 * bot name and language, and shows the Elva chat. It returns 0, so Lua receives no values.
 */
package com.welvilia.google.wansuiye.id;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineLuaFunction implements NamedJavaFunction {
    @Override
    public String getName() {
        return "online";
    }

    /**
     * Passed to ELvaChatServiceSdk.setName as the bot's display name.
     */
    public String title = "Panggil Aku Kaisar";
    @Override
    public int invoke(LuaState luaState) {
        // All arguments are read here on the calling thread; the Runnable only captures the
        // resulting strings.
        String Userid = luaState.checkString(1);
        String Username = luaState.checkString(2);
        String ServerID = luaState.checkString(3);
        String language = luaState.checkString(4);

        String showID  = "showID:" + luaState.checkString(5);

        String VipLv  = luaState.checkString(6);
        String serverName  = luaState.checkString(7);

        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	HashMap myConfig = new HashMap();
            	ArrayList<String> elvaTags= new ArrayList<String>();
            	ArrayList<String> private_welcome_str = new ArrayList<String>();
            	
            	// Tags for show id "123", VIP level "5" and server "S1" come out as "showID:123",
            	// "viplv:5" and "serverName: S1"; only the last has a space after the colon.
            	elvaTags.add("WSY");
            	elvaTags.add(showID);
            	elvaTags.add("viplv:"+VipLv);
            	elvaTags.add("serverName: "+serverName);

            	myConfig.put("elva-tags", elvaTags);

            	myConfig.put("private_welcome_str",
            			"Your Majesty,  it's my pleasure to serve you. " +
            					"The service time of our game is 9:00 - 12.00, 13:30-18:00, 19:00-21:00 (UTC+8). " +
            			"Please briefly describe your problem here. " +
            			"The customer service staff will reply you as soon as possible during the service period.");
            	
            	HashMap<String, Object> customData = new HashMap<String, Object>();
            	// The config map is nested under the elva-custom-metadata key, which is passed to
            	// showElva.
            	customData.put("elva-custom-metadata", myConfig);

                Log.i("TAG", "title" + title);

            	ELvaChatServiceSdk.setName(title); //set bot name
            	ELvaChatServiceSdk.setSDKLanguage(language);
            	ELvaChatServiceSdk.showElva(Username,Userid, ServerID, "1", customData);
            }
        });
        return 0;
    }



}
