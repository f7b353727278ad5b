/*
 * Main Corona activity that sets up the third-party SDKs and turns their results into in-app
 * broadcasts or Lua callbacks. onCreate sets up the ad monitor, the in-app billing helper (stored
 * in IabObject for PayLuaFunction), the AIHelp chat SDK, Facebook login and the static Firebase
 * Analytics instance that LoginLuaFunction reads. onActivityResult sends request code 9999 to the
 * billing helper and 1000 to Google sign-in, and passes the remaining codes to the Facebook
 * callback manager. Login outcomes go out as fbLogin or googleLogin broadcasts limited to this
 * package, with statusCode "0" for success and "1" otherwise. Results for permission request code
 * 1 go straight to the shared SDKBroadcastReceiver, which calls the Lua listener registered by
 * PermissionRequestLuaFunction.
 */
package com.welvilia.google.wansuiye.id;

import android.app.Activity;
import android.content.Intent;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.dc.admonitor.sdk.Longe9ADMonitorSDK;
import com.dckj.base.BaseLuaFunction;
import com.dckj.base.ErrorListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.longe9.google.util.IabHelper;
import com.longe9.google.util.IabResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LuaActivity extends CoronaActivity {

    /**
     * Starts at 0 and becomes 1 once any result for permission request code 1 has been handled,
     * whatever the answer was.
     */
    public int requestTime = 0;
	/**
	 * Static so that Lua functions can log events without an activity reference; it stays null
	 * until onCreate reaches its assignment.
	 */
	public static FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Created in onCreate; every activity result whose request code is not 9999 is passed to it.
	 */
	CallbackManager callbackManager;
	/**
	 * This receiver is never registered with the system; sendSDKBroadcast calls its onReceive
	 * directly.
	 */
	final PermissionRequestLuaFunction.SDKBroadcastReceiver receiver = new PermissionRequestLuaFunction.SDKBroadcastReceiver();
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super. onCreate(savedInstanceState);
		Longe9ADMonitorSDK.getInstance().initActivate(this, "YOUR_ADMONITOR_APP_KEY", 2001, 2, "YOUR_ADMONITOR_SECRET");


		/** iab */
		try {
			// Setup runs asynchronously and its result is only logged; PayLuaFunction checks
			// returnSetupDone before it starts a purchase.
			IabHelper mHelper = new IabHelper(this, Keys.publicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.i("TAG", "onIabSetupFinished");
					result.isSuccess();
				}
			});
			// Kept in a singleton so that PayLuaFunction and onActivityResult both use this same
			// helper.
			IabObject.getInstance().setIabHelper(mHelper);
		} catch (Exception e) { }

		/** AIHelp */
        try {
            // The callback is registered before init so that it is already in place when
            // initialization finishes.
            ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
                @Override
                public void onInitialized() {
                    // ELVa初始化结束后的回调函数，可以在这里刷新UI上和未读取消息相关的显示
                    System.out.println("AIHelp elva Initialization Done!");
                }
            });

            ELvaChatServiceSdk.init(this, "YOUR_AIHELP_APP_KEY","YOUR_AIHELP_DOMAIN","YOUR_AIHELP_APP_ID");
        } catch (Exception e) {
            Log.e("TAG", "AIHelp init failed : ", e);
            e.printStackTrace();
        }

		 /** fb登录 */
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            // The manager must exist before registerCallback, and onActivityResult later passes it
            // Facebook's login result.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            System.out.println("fb login succ " + loginResult.getAccessToken().getUserId());

                            // setPackage limits delivery to receivers in this app; success carries
                            // the Facebook user id and statusCode "0".
                            Intent intent = new Intent();
                            intent.setAction("fbLogin");
                            intent.setPackage(getPackageName());
                            intent.putExtra("uid", loginResult.getAccessToken().getUserId());
                            intent.putExtra("statusCode", "0");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onCancel() {
                            System.out.println("fb login cancel");
							//发送fb广播
							Intent intent = new Intent();
							intent.setAction("fbLogin");
							intent.setPackage(getPackageName());
							intent.putExtra("uid", "");
							intent.putExtra("statusCode", "1");
							sendBroadcast(intent);
							Toast.makeText(LuaActivity.this, "Facebook login cancel", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            try {
                                // A FacebookException thrown by logOut is swallowed, so the
                                // failure broadcast below still goes out.
                                LoginManager.getInstance().logOut();
                            } catch (FacebookException e1){

                            }
                            System.out.println("fb login error");
							//发送fb广播
							Intent intent = new Intent();
							intent.setAction("fbLogin");
							intent.setPackage(getPackageName());
							intent.putExtra("uid", "");
							intent.putExtra("statusCode", "1");
							sendBroadcast(intent);
                            Toast.makeText(LuaActivity.this, "Facebook login error", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            Log.e("TAG", "facebook init failed : ", e);
            e.printStackTrace();
        }

		// LoginLuaFunction reads this field statically, so it must be set before the game calls
		// spLogin.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		//事件上报侦听器
		BaseLuaFunction.adderrorlinsterner(new ErrorListener() {
			@Override
			public void Error(String error) {
				//上报事件
				System.out.println(error);
				Longe9ADMonitorSDK.getInstance().custom("event_75","app_key值缺失",error);
			}
		});

    }
    private void hideNavigationBar(){
        // API 12 to 18 hide the navigation bar. API 19 and up use immersive sticky
        // mode to hide both navigation and status bars. Below 12 nothing is changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for now we don't allow showing the navigation bar
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Saves the current window as a PNG in the app's private files dir, e.g. "screenshot" + millis
     * + ".png". Returns its file: URI, or null if saving fails. The drawing cache is
     * turned off afterwards.
     */
    public String screenshot(Activity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        // The cache has to be enabled and built first; otherwise getDrawingCache can return no
        // bitmap.
        Bitmap bitmap = rootView.getDrawingCache(true);
        // 将截图以png保存到私有目录下
        String filename = "screenshot" + System.currentTimeMillis()+".png";
        File file;
        String localUrlStr = null;
        try {
            file = new File(activity.getFilesDir(), filename);
            // The file name includes the current milliseconds, and the output stream overwrites
            // the file even when createNewFile finds it already exists.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            localUrlStr = file.toURI().toString();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // This runs on both the success and the failure path, releasing the cached bitmap.
        rootView.setDrawingCacheEnabled(false);

        return localUrlStr;
    }

    @Override
    protected void onResume() {
        // Hiding the bars on every resume puts them back after other screens or dialogs have shown
        // them.
        super.onResume();
        //before return screen to game, hide the navigation bar
        hideNavigationBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 is the request code PayLuaFunction passes to launchPurchaseFlow. The superclass
		// receives the result only when the helper reports that it handled it; otherwise the
		// result goes no further.
		if (requestCode == 9999) {
			if (IabObject.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
            // handled is true only when the result belonged to the Facebook login flow.
            boolean handled = callbackManager.onActivityResult(requestCode, resultCode, data);

			// 1000 is the Google sign-in request code. Every other code that Facebook did not
			// handle sends a googleLogin broadcast with statusCode "1".
			if (requestCode == 1000) { //GG回调
				// The intent is decoded into a task, and handleSignInResult turns that task into a
				// googleLogin broadcast.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			} else if (!handled) { // not handled
				//发送google广播
				Intent intent = new Intent();
				intent.setAction("googleLogin");
				intent.setPackage(getPackageName());
				intent.putExtra("uid", "");
				intent.putExtra("email", "");
				intent.putExtra("statusCode", "1");
				sendBroadcast(intent);
			}
		}
	}
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when sign-in failed, so the success broadcast below is
			// only built from a real account.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			// Signed in successfully
			//发送google广播
			Intent intent = new Intent();
			intent.setAction("googleLogin");
			intent.setPackage(getPackageName());
			intent.putExtra("uid", account.getId());
			intent.putExtra("email", account.getEmail());
			intent.putExtra("statusCode", "0");
			sendBroadcast(intent);

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w("TAG", "signInResult:failed code=" + e.getStatusCode());
			Log.w("TAG", "signInResult:failed msg=" + e.getStatusMessage());
			e.printStackTrace();
			//发送google广播
			Intent intent = new Intent();
			intent.setAction("googleLogin");
			intent.setPackage(getPackageName());
			intent.putExtra("uid", "");
			intent.putExtra("email", "");
			intent.putExtra("statusCode", "1");
			sendBroadcast(intent);

		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 comes from PermissionRequestLuaFunction, which asks for WRITE and then
		// READ. Index 0 is skipped, so only the READ answer reaches Lua. For example, results
		// [GRANTED, DENIED] give one sendSDKBroadcast(0). An empty result array reports nothing,
		// but requestTime still becomes 1.
		switch (requestCode) {
			case 1://写入权限的处理
				for (int i = 0; i < permissions.length; i++) {
					//允许
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						if(i!=0)
							sendSDKBroadcast(1);
					} else {
						//拒绝
						if (i!=0)
							sendSDKBroadcast(0);
					}
				}
				requestTime=1;
				break;
			default:
				break;
		}
	}
	/**
	 * This is not a system broadcast: onReceive runs synchronously on the current thread, with
	 * type 1 meaning allowed and 0 meaning denied.
	 */
	private void sendSDKBroadcast(int isAllow) {
		//进行回调广播；
		Intent intent = new Intent();
		intent.setAction("permissionbroadcast");
		intent.putExtra("type", isAllow);
		intent.setPackage(getPackageName());
		receiver.onReceive(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
