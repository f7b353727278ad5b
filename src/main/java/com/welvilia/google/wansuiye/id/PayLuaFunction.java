/*
 * Lua function pay starts a Google Play in-app purchase and reports the outcome once to a Lua
 * listener. invoke reads the product id, a developer payload and a listener function, keeps a
 * registry reference to the listener and a dispatcher for this Lua state, and then works on the UI
 * thread. There it builds a runtime task and launches the purchase flow through the shared
 * IabHelper with request code 9999; LuaActivity.onActivityResult passes that result back to the
 * helper. Each outcome sets the result fields and sends the task, which calls the listener with a
 * table of statusCode, receipt, signature, productId, msg and iapId, then frees the reference.
 */
package com.welvilia.google.wansuiye.id;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.longe9.google.util.IabHelper;
import com.longe9.google.util.IabResult;
import com.longe9.google.util.Purchase;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/** 支付 */
public class PayLuaFunction implements NamedJavaFunction {
    @Override
    public String getName() {
        return "pay";
    }
	/**
	 * The result fields live on this object and are only read when the task runs, so each path
	 * must set them before calling dispatcher.send.
	 */
	CoronaRuntimeTask coronaTask;
	CoronaRuntimeTaskDispatcher dispatcher;
	String sign = "";
	String receipt = "";
	/**
	 * Starts at 1 and becomes 0 only for a successful purchase with state 0; on failure it takes
	 * the billing response code or 1001.
	 */
	int statusCode = 1;
	String productId = "";
	String msg	  = "";
	String iapId = "";

    @Override
    public int invoke(LuaState luaState) {
 		// The id is also stored in iapId so that the result table can echo it back to Lua.
 		final String iabId = iapId = luaState.checkString(1);///IAP-ID
        String DEVELOPER_PAYLOAD = luaState.checkString(2);
        // Get the listener of the Corona runtime event. It must be a function.
		luaState.checkType(3, LuaType.FUNCTION);
		// ref pops the value on top of the stack, so it refers to the listener only when the
		// listener is the last argument.
		final int registryIndex = luaState.ref(LuaState.REGISTRYINDEX);//给栈顶的function加引用，供回调使用
		//dispatcher必须是Lua State dependent（状态相对的），所以得保证使用相同的dispatcher对象。
		dispatcher = new CoronaRuntimeTaskDispatcher(luaState);

		CoronaEnvironment.getCoronaActivity().runOnUiThread( new Runnable() {
			@Override
			public void run( ) {
				coronaTask = new CoronaRuntimeTask() {

					@Override
					public void executeUsing(CoronaRuntime runtime) {
						LuaState luaState = runtime.getLuaState();
						luaState.rawGet(LuaState.REGISTRYINDEX, registryIndex);
						// The reference is released right after the listener is pushed, so each
						// invoke can call its listener only once.
						luaState.unref(LuaState.REGISTRYINDEX,registryIndex);
						luaState.newTable(0, 6);
						int table = luaState.getTop();
						luaState.pushNumber(statusCode);
						luaState.setField(table, "statusCode");
						luaState.pushString(receipt);
						luaState.setField(table, "receipt");
						luaState.pushString(sign);
						luaState.setField(table, "signature");
						luaState.pushString(productId);
						luaState.setField(table,  "productId");
						luaState.pushString(msg);
						luaState.setField(table, "msg");
						luaState.pushString(iapId);
						luaState.setField(table, "iapId");
						// Calls the listener with the one table argument and discards any results.
						luaState.call(1, 0);
					}
				};
				/** addPayment */
				Log.i("TAG", "pay strt");

				if (IabObject.getInstance().getIabHelper().returnSetupDone()) {
					Log.i("TAG", "returnSetupDone true");
					CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
					try {
						IabObject.getInstance().getIabHelper().launchPurchaseFlow(activity, iabId, 9999, new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase info) {
								Log.i("TAG", "pay isSuccess");
								if (result.isSuccess()) {
									Log.i("TAG", "pay end");
									// On success any purchase state other than 0 leaves statusCode
									// unchanged, while receipt, signature and productId are still
									// filled in.
									if (info.getPurchaseState() == 0)// info.getPurchaseState() == 0 means success
										statusCode = 0;
									receipt = info.getOriginalJson();
									sign = info.getSignature();
									// productId is filled from the developer payload, so Lua gets
									// back its own second argument rather than the product id.
									productId =info.getDeveloperPayload();
								} else {
									// handle error
									Log.i("TAG", "onIabPurchaseFinished");
									// On failure receipt, signature and productId keep their
									// previous values.
									statusCode = result.getResponse();
									Log.i("TAG", String.valueOf(statusCode));

								}
								dispatcher.send(coronaTask);
							}
						}, DEVELOPER_PAYLOAD);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						// flagEndAsync clears the helper's busy flag, and the listener is still
						// called with the current statusCode.
						IabObject.getInstance().getIabHelper().flagEndAsync();
						// handle error
						dispatcher.send(coronaTask);
					}
				} else {
					Log.i("TAG", "returnSetupDone false");
					// handle error
					statusCode = 1001;
					dispatcher.send(coronaTask);
				}
			}
		});
        return 0;
    }

}
