/*
 * Bridges a Unity game to Android device services, anti-tamper checks, Google Play Games and
 * Facebook. The activity hosts the Unity player and gives it plain strings for each query, such as
 * screen cutout insets, network type, battery level, device info, memory, CPU clock and permission
 * state. Asynchronous outcomes go back to the Unity object named "Game" through UnitySendMessage:
 * battery and connectivity broadcasts, permission denials, Facebook Graph responses, dialog
 * results and leaderboard reconnect codes. State shared across calls is held in fields: the cutout
 * insets, the last battery values, the receiver registration flag, a cached application context
 * and lazily built Facebook dialogs with their callback managers. Results of launched activities
 * must reach those callback managers through onActivityResult, or the Facebook callbacks never
 * fire.
 */
package com.zalvovan.stonemmogb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalvovan.stonemmogb.util.CPUManager;
import com.zalvovan.stonemmogb.util.CheckAudioPermission;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nmss.app.NmssSa;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NMGUnityPlayerActivity {
	
	/**
	 * Request codes for the Play Games screens, so that onActivityResult can tell their results
	 * apart from the Facebook dialog results it also forwards.
	 */
	private static final int REQUEST_LEADERBOARD = 100;
	private static final int REQUEST_ACHIEVEBOARD = 101;
	
	/**
	 * Created lazily by InitShareDialog and kept afterwards; onActivityResult hands every result
	 * to it once it exists.
	 */
	CallbackManager shareCallbackManager;			// 페이스북 공유
	ShareDialog shareDialog;

    /**
     * Created on the first FB_GameRequestShow call and reused, together with requestDialog, by
     * every later call.
     */
    CallbackManager requestCallbackManager;			// 페이스북 초대
    GameRequestDialog requestDialog;

	/**
	 * Pixel insets taken from the display cutout by the listener set in SetCutout. They stay 0 on
	 * releases before P, and until the first insets pass.
	 */
	private int mSafeInsetTop		= 0;
	private int mSafeInsetBottom	= 0;
	private int mSafeInsetLeft		= 0;
	private int mSafeInsetRight		= 0;

	/**
	 * True between registerPush and unRegisterPush; it keeps both receivers from being registered
	 * twice, or unregistered when they were never registered.
	 */
	public boolean isRegister = false;
	private boolean bEnableInput = false;		// 키패드 비정상 사용여부


	// 배터리
    BatteryReceiver batteryReceiver;
	/**
	 * Battery percent, 0 to 100 for a normal broadcast, written by BatteryReceiver; it stays 0
	 * until the first battery broadcast arrives after registerPush.
	 */
	private int battery;
	/**
	 * Raw BatteryManager status code from the last battery broadcast, 0 before any arrives.
	 */
	private int batteryStatus;
	// 네트워크
	private BroadcastReceiver myNetReceiver;
	
	// CheckPermission 결과
	static String successKey = "SUCCESS";
	/**
	 * CheckPermission returns one of these two strings instead of a boolean, so the caller
	 * compares text.
	 */
	static String failedKey = "FAILED";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The NmssSa instance is initialised before super.onCreate, and its pause, resume and
		// touch hooks below all use this same instance.
		NmssSa.getInstObj().init(this, null);
		
		Log.d("MainActivity", "== savedInstanceState : "+ savedInstanceState);
		super.onCreate(savedInstanceState);
		// 음성 초기화
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        SetCutout();
		// 잠금 해제 및 화면 켜짐 해제
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// setShowWhenLocked is only called where the platform provides it; the two flag clears
		// above cover every release.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			setShowWhenLocked(false);
		}
    }
    /*******************************************************************************
    *
    * 노치 영역
    *
    *******************************************************************************/
	private static Context context;

	/**
	 *
	 * 노치 영역 세팅
	 */
	private void SetCutout()
	{
		Log.d("Cutout", "SetCutout >> "+  Build.VERSION.SDK_INT);
		// Runs only on API 28 (P) and later, the releases where DisplayCutout and
		// layoutInDisplayCutoutMode exist; on older devices the insets keep their 0 defaults.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
		{
			Window window = this.getWindow();
			
		    if(window != null)
		    {
		    	Log.d("Cutout", "window != null");
		    	WindowManager.LayoutParams attrib = window.getAttributes();
			    Log.d("Cutout", "layoutInDisplayCutoutMode >> " + attrib.layoutInDisplayCutoutMode );
			    // Short-edges mode lets the window draw into the cutout area, which is why the
			    // game needs the safe insets to keep its UI out of it.
			    attrib.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			    window.setAttributes(attrib);
		    }
		    
		    // Called whenever insets are applied to the Unity view, so the stored values follow
		    // rotation and layout changes rather than being read only once.
		    mUnityPlayer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
			{
			        @Override
			        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
			        {
				        Log.d("Cutout", "onApplyWindowInsets");
				        DisplayCutout cutout = insets.getDisplayCutout();
				        if (cutout != null)
				        {
					        mSafeInsetTop     =   cutout.getSafeInsetTop();
					        mSafeInsetBottom  =   cutout.getSafeInsetBottom();
	
					        mSafeInsetLeft   =   cutout.getSafeInsetLeft();
					        mSafeInsetRight   =   cutout.getSafeInsetRight();
	
					        Log.d("Cutout", "top >> " +mSafeInsetTop  +  ", bottom >> " + mSafeInsetBottom + ", >> " + mSafeInsetLeft + ", right >> " + mSafeInsetRight );
				        }
				        else
				        {
					        Log.d("Cutout", "cutout is null!!");
				        }
	
				        // The insets are returned unchanged, so normal inset handling on the view
				        // goes on; this listener only records them.
				        return insets;
			        }
		    });
		    
		    
		}
	}
	// top
	public String GetSafeInsetTop()
	{
		// Each getter turns the stored pixel count into a decimal string, e.g. an inset of 88 px
		// gives "88".
		return Integer.toString(mSafeInsetTop);
	}
	// bottom
	public String GetSafeInsetBottom()
	{
		return Integer.toString(mSafeInsetBottom);
	}
	// left
	public String GetSafeInsetLeft()
	{
		return Integer.toString(mSafeInsetLeft);
	}
	// right
	public String GetSafeInsetRight()
	{
		return Integer.toString(mSafeInsetRight);
	}

	/**
	 *
	 * 잠금 해제 및 화면 켜짐 세팅
	 */
	public void SetShowWhenLocked(boolean isshow)
	{
		Log.d("Cutout", "SetShowWhenLocked >> " + isshow);
		// Guarded at O_MR1 (27), the API level where Activity.setShowWhenLocked was added; on
		// older releases this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setShowWhenLocked(isshow);
		}
	}
	
	/**
	 * Request permission type method.
	 *
	 * @param (Activity) activity The activity
	 * @param (List of String) permissions The permissions required for the app to run.
	 * @param (Integer) requestCode The requestCode value must be greater than 0.
	 */
	private void RequestPermissions(Activity activity, List<String> permissions, int requestCode)
	{
		// A null activity or list is ignored. Null entries are skipped, and only permissions that
		// are not yet granted are requested, in one system dialog under the caller's requestCode.
		if (activity == null || permissions == null)
		{
			return;
		}

		List<String> permList = new ArrayList<String>();

		for (int i =0 ; i < permissions.size() ; i++)
		{
			String perm = permissions.get(i);
			if (perm != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), perm)	 != PackageManager.PERMISSION_GRANTED)
			{
				permList.add(perm);
			}
		}
		// When every permission is already granted, nothing is requested, so no
		// onRequestPermissionsResult callback follows.
		if (permList.size() > 0)
		{
			ActivityCompat.requestPermissions(activity, permList.toArray(new String[permList.size()]), requestCode);
		}
	}

	/**
	 * Check permission type method for Unity.
	 *
	 * @param (String) permission The permission required for the app to run.
	 * @return (String) Permission check result string.
	 */
	private String CheckPermission(String permission)
	{
		Log.d("MainActivity", "=============== CheckPermission : "+ permission);
		String perm = "";

		// Maps the name used by the game to a platform permission: "READ_EXTERNAL_STORAGE" is
		// checked as WRITE_EXTERNAL_STORAGE, and "RECORD_AUDIO" as RECORD_AUDIO.
		if (permission.equals("READ_EXTERNAL_STORAGE"))
		{
			perm = "android.permission.WRITE_EXTERNAL_STORAGE";
		}
		else if (permission.equals("RECORD_AUDIO"))
		{			
			perm = "android.permission.RECORD_AUDIO";
		}

		// Any state other than PERMISSION_GRANTED gives failedKey; only a granted permission gives
		// successKey.
		if (permission != null && ContextCompat.checkSelfPermission(getApplicationContext(), perm)	 != PackageManager.PERMISSION_GRANTED)
		{
			Log.d("MainActivity", "=============== CheckPermission : "+ permission + "    failed");
			return failedKey;
		}
		Log.d("MainActivity", "=============== CheckPermission : "+ permission + "    success");

		return successKey;
	}

	/**
	 * Request permission type method for Unity.
	 *
	 * @param (String) permission The permission required for the app to run.
	 */
	private void RequestPermission(String permission)
	{
		Log.d("MainActivity", "=============== RequestPermission : "+ permission);
		String perm = "";

		// Uses the same name mapping as CheckPermission, so a check and a request for one game
		// name refer to the same platform permission.
		if (permission.equals("READ_EXTERNAL_STORAGE"))
		{
			perm = "android.permission.WRITE_EXTERNAL_STORAGE";
		}
		else if (permission.equals("RECORD_AUDIO"))
		{
			perm = "android.permission.RECORD_AUDIO";
		}

		List<String> permList = new ArrayList<String>();

		// If the permission is already granted, the list stays empty and no dialog is shown.
		if (ContextCompat.checkSelfPermission(getApplicationContext(), perm)	 != PackageManager.PERMISSION_GRANTED)
		{
			permList.add(perm);
		}

		if (permList.size() > 0)
		{
			Log.d("MainActivity", "=============== RequestPermission   requestPermissions : "+ permission);
			// Code 101 is the only request code that onRequestPermissionsResult acts on, so
			// denials from this request reach the game.
			ActivityCompat.requestPermissions(this, permList.toArray(new String[permList.size()]), 101);
		}
	}

	/**
	 * The callback method called with the result of a permission request.
	 * In case of failure, call unity method to notify the game result.
	 *
	 * @param (Integer) requestCode It is the same as requestCode that was applied.
	 * @param (List of String) permissions The permission that was applied for.
	 * @param (int array) grantResults Approval / return status of the permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.d("MainActivity", "=============== onRequestPermissionsResult  requestCode : "+ requestCode);
		// Results under any other request code, including those from RequestPermissions with
		// another code, are only logged.
		if (requestCode == 101)
		{
			// Only the first permission is examined; RequestPermission sends at most one, so the
			// first entry is the whole result.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Log.d("MainActivity", "=============== onRequestPermissionsResult  success : "+ permissions[0]);
			}
			else
			{
				// An empty result array, which the platform gives when the request is interrupted,
				// sends no callback, because the length guard fails.
				if (permissions.length > 0 )
				{
					Log.d("MainActivity", "=============== onRequestPermissionsResult  failed : "+ permissions[0]);
					// Only denials are reported. The game gets the platform permission name, e.g.
					// "android.permission.RECORD_AUDIO", and not the name it passed in.
					UnityPlayer.UnitySendMessage("Game", "OnPermissionsResultFailed", permissions[0]);
				}
			}
		}
	}
	
	protected void onPause() {
		// NmssSa is notified before the base activity pauses or resumes, matching the order used
		// in onCreate.
		NmssSa.getInstObj().onPause();
		super.onPause();
	}

	protected void onResume() {
		NmssSa.getInstObj().onResume();
		super.onResume();
	}

	/** The battery and network receivers go with the activity. */
	protected void onDestroy() {
		// Unregisters the battery and network receivers before the activity is torn down;
		// unRegisterPush does nothing when they were never registered.
		unRegisterPush();
		super.onDestroy();
	}
	
    public boolean onTouchEvent(MotionEvent event) {

        // Only the down event of a touch is passed to NmssSa.GetPoint, with view-relative
        // coordinates; the event then still goes to the default handling.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            float pointX = event.getX();
            float pointY = event.getY();
			NmssSa.getInstObj().GetPoint(pointX, pointY);
            
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * 현재 애플리케이션 Context 반환
     * 
     * @return Application Context
     */
    private static Context getContext()
    {
		// The application context from UnityPlayer.currentActivity is cached in a static field on
		// the first call; every later call returns the cached context, including calls from the
		// static helpers.
		if (context != null)
		{
			return context;
		}
        context = UnityPlayer.currentActivity.getApplicationContext();
        return context;
    }
    
    
	/*******************************************************************************
	 * 
	 * public method
	 * 
	 *******************************************************************************/
    
    /**
     * 접속 무선신호 강도 반환
     * 
     * @return 접속한 무선 네트워크의 신호 강도 : 0~3 , 0:신호 없음, 3:신호 최강
     */
	@SuppressWarnings("deprecation")
	public String GetWifiSignalStrength() 
	{
		WifiManager wifiManager = 
				(WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
	    // calculateSignalLevel with 4 levels maps the RSSI onto 0 to 3, and the level is returned
	    // as a string, e.g. "2".
	    return Integer.toString(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 4));
	}
	
	/**
	 * 화면 밝기 설정
	 * 
	 * 화면 밝기를 percent 크기에 맞게 조절	
	 * @param percent	0 ~ 100
	 */
	public void SetBrightness(final int percent)
	{
		// Window attributes are changed on the UI thread, because the method may be called from
		// another thread.
		MainActivity.this.runOnUiThread(new Runnable() {               
			public void run() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				
				// A percent of 75 gives a brightness of 0.75. Any negative value hands brightness
				// back to the system setting through BRIGHTNESS_OVERRIDE_NONE.
				if (percent >= 0)
					lp.screenBrightness = (float)percent/100f;
				else
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getWindow().setAttributes(lp); 	// Apply changes
        	}
        });
	}
	
	/**
	 * 네트워크 상태 정보 요청
	 * 
	 *	접속한 네트워크 Type 을 조회 
	 * @return 
	 * 	@see #NETWORN_WIFI();  wifi network type
	 * 	@see #NETWORN_2G(); 2g network type
	 * 	@see #NETWORN_3G(); 3g network type
	 * 	@see #NETWORN_4G(); 4g network type
	 * 	@see #NETWORN_5G(); 5g network type
	 * 	@see #NETWORN_MOBILE(); network type
	 * 	@see #NETWORN_NONE(); unconnected network
	 * 
	 */
	public String GetNetworkState()
	{
		// Returns the numeric NETWORN_ code as a string, e.g. "4" on LTE and "0" with no
		// connection.
		int state = getNetworkState(getContext());
		return String.valueOf(state);
	}

	/**
	 * 디바이스 정보 반환 
	 * 
	 * 	네트워크 상태와 디바이스 정보를 요청한다. <br />
	 * 	JSON 형태의 데이터 <br />
	 * 	& appVersion : String 어플리케이션 버전 <br />
	 * 	& model : String 디바이스 기기 모델명 <br />
	 * 	& provider : int 통신사 <br />
	 * 	& network : int 네트워크 타입 <br />
	 * 	@return	string json
	 */
	public String GetDeviceInfo()
	{
		// Builds a JSON object with four keys. If a put throws, the keys added so far are still
		// returned.
		JSONObject jsonObj = new JSONObject();
		
		try
		{
			jsonObj.put("appVersion", getAppVersion());
			// All runs of spaces are stripped from the model name, e.g. "Pixel 4 XL" becomes
			// "Pixel4XL".
			jsonObj.put("model", getDeviceModel().replaceAll(" +",""));
			// getMobileType always returns PROVIDER_OTHER, so "provider" is always 4.
			jsonObj.put("provider", getMobileType(getContext()));
			jsonObj.put("network", getNetworkState(getContext()));
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	/**
	 * 배터리 및 네트워크 Listen 등록
	 * 
	 */
    public void registerPush() 
    {
		// Receivers are registered at most once while isRegister is true.
		if (isRegister) 
    	{
    		return;
    	}
		// The flag is set before registering, so a repeat call returns at the guard above.
		isRegister = true;

		// 배터리
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration and battery is filled in without waiting for a change.
        registerReceiver(batteryReceiver, batteryFilter);
		// 네트워크
		myNetReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                	// Each connectivity change pushes the freshly computed NETWORN_ code, as a
                	// string, to the game's getWIFICAllback method.
                	UnityPlayer.UnitySendMessage ("Game", "getWIFICAllback", String.valueOf(getNetworkState(getContext())));
                }
            }
        };
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, myIntentFilter);
    }

    /**
     * 네트워크 Listen 해제
     * 
     */
    public void unRegisterPush()
    {
    	if (isRegister)
    	{
    		// Both receivers are unregistered together, because registerPush always registers them
    		// as a pair.
    		unregisterReceiver(batteryReceiver);
    		unregisterReceiver(myNetReceiver);
    	}
    	isRegister = false;
    }
    
    /*	APP Version	*/ 
	private String getAppVersion() 
	{
		// The version name comes from this app's own package info; getPackageInfo returns null
		// when the lookup throws.
		return getPackageInfo(getContext()).versionName;
	}
	
	private static PackageInfo getPackageInfo(Context context) 
	{
		PackageInfo pi = null;
		try {
			// Looks up this app's own package by its package name, so this lookup normally
			// succeeds.
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return pi;
	}
	/*	통신사	*/
	/**
	 * 알수없음
	 */
	public static final int PROVIDER_OTHER = 4;
	/**
	 * 이동통신
	 */
	public static final int PROVIDER_YIDONG = 1;
	/**
	 * 유니콤
	 */
	public static final int PROVIDER_LIANTONG = 2;
	/**
	 * 텔레콤
	 */
	public static final int PROVIDER_DIANXIN = 3;
 
	private int getMobileType(Context context) 
	{
		// The context is not read, and the constant 4 is returned on every device.
		return PROVIDER_OTHER;
	}
	/*	네트워크	*/
	/**
	 * Wifi
	 */
	public static final int NETWORN_WIFI = 1;
	/**
	 *  2g network type
	 */
	public static final int NETWORN_2G = 2;
	/**
	 *  3g network type
	 */
	public static final int NETWORN_3G = 3;
	/**
	 *  4g network type
	 */
	public static final int NETWORN_4G = 4;
	/**
	 *  5g network type
	 */
	public static final int NETWORN_5G = 5;
	/**
	 *  network type
	 */
	public static final int NETWORN_MOBILE = 6;
	/**
	 *	unconnected network
	 */
	public static final int NETWORN_NONE = 0;

	public static int getNetworkState(Context context)
	{
		// Get Connectivity Manager
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The checks run in a fixed order: no service, then no usable active network, then Wi-Fi,
		// then mobile. The first one that matches decides the result.
		if (manager == null)
		{
			return NETWORN_NONE;
		}
		// if no network is available networkInfo will be null, otherwise check if we are connected
		else
		{
			// Get details on the currently active default data network
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// No active network, or one reported as unavailable, returns NETWORN_NONE before any
			// type checks.
			if (networkInfo == null || !networkInfo.isAvailable()) {
                return NETWORN_NONE;
            }

            // A Wi-Fi network that is connected or still connecting wins over mobile, so a device
            // with both reports 1.
            NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                NetworkInfo.State wifi = wifiNetworkInfo.getState();
                if (wifi != null) {
                    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        return NETWORN_WIFI;
                    }
                }
            }

            // The mobile NetworkInfo only decides whether mobile is connected. The generation
            // below is read from the subtype of the active network.
            NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null) {
                NetworkInfo.State mobile = mobileNetworkInfo.getState();
                String name = mobileNetworkInfo.getSubtypeName();
                if (mobile != null) {
                    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                        // The subtype is mapped to a generation, e.g. NETWORK_TYPE_HSPA gives 3
                        // and NETWORK_TYPE_LTE gives 4.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by 11
                                return NETWORN_2G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 14
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by 15
                                return NETWORN_3G;
                            case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by 13
                                return NETWORN_4G;
                            case TelephonyManager.NETWORK_TYPE_NR: // api<29 : replace by 20
                                return NETWORN_5G;
                            default:
                                // name comes from the mobile NetworkInfo, but the switch reads the
                                // subtype of the active network. When that subtype is not a listed
                                // 2G/3G/LTE/NR code, the subtype name decides between 3G and plain
                                // mobile.
                                if (name.equalsIgnoreCase("TD-SCDMA")
                                        || name.equalsIgnoreCase("WCDMA")
                                        || name.equalsIgnoreCase("CDMA2000")) {
                                    return NETWORN_3G;
                                } else {
                                    return NETWORN_MOBILE;
                                }
                        }
                    }
                }
            }

            // Reached when neither Wi-Fi nor mobile is connected or connecting, e.g. on an active
            // network of another type.
            return NETWORN_NONE;

		}
	}

	private String getDeviceModel()
	{
		return Build.MODEL;
	}
	
    public String GetDeviceId() 
    {
        return DeviceUuidFactory(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String DeviceUuidFactory(Context context)
    {
    	// The ID is kept in the "notification" preferences under "deviceId". It is created once,
    	// then returned unchanged on later launches until the app data is cleared.
    	String uuid = getKey("deviceId");
    	if (uuid.isEmpty())
    	{
    		uuid = UUID.randomUUID().toString();
    		// commit writes synchronously, so the new ID is stored before it is returned.
    		setKey("deviceId", uuid);
    	}
    	return uuid;
    }

    private static String getKey(String key) {

        // getKey and setKey share the same private preferences file through the cached application
        // context.
        SharedPreferences settings = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);

        return settings.getString(key, "");
    }

    private static void setKey(String key, String value) {

        SharedPreferences settings = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
	/* CPU클럭 최대치  구하기 */ 
	public String getMaxCpuFreq()
	{
		int curMax;
		int maxMax = 0;
		// Each core is asked for its own maximum and the largest value is kept; with zero cores
		// the result is "0".
		int num = CPUManager.getNumCores();
		for (int i=0; i < num; i++)
		{
			CPUManager core = new CPUManager(i);
			curMax = core.getMaxCpuFreq();
			if(maxMax < curMax){
				maxMax = curMax;
			}
		}
		
		return String.valueOf(maxMax);
	}
	
	public String getTotalMemory()
	{
		long memory = 0;
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		try
		{
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// /proc/meminfo begins with the total, e.g. "MemTotal:  3882048 kB". Splitting on
			// whitespace puts the number in fields[1].
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
			if(firstLine != null)
			{
				fields = firstLine.split("\\s+");
				// Kilobytes are turned into megabytes by integer division, e.g. 3882048 / 1024 =
				// 3791.
				memory =( Integer.valueOf(fields[1]).intValue()/1024);//获得系统总内存
			}
			else{
				memory = 0;
			}
				
			reader.close();
			
		} 
		catch (IOException e)
		{
			// An unreadable file gives "0", the same result as an empty file.
			return "0";
		}
		return String.valueOf(memory) ;

	}

	/*******************************************************************************
	 * 
	 * Battery
	 * 
	 *******************************************************************************/
    /**
     * 배터리 용량 반환
     *   @return 현재 디바이스 배터리 퍼센트
     */
	public String GetBattery()
	{
		// Gives the last value stored by BatteryReceiver, so it is "0" until registerPush has run
		// and a battery broadcast has arrived.
		return String.valueOf(this.battery);
	}
	
	/**
	 * 배터리 상태 반환
	 * 
	 * @return BatteryManager 상태 값
	 * @see BatteryManager#BATTERY_STATUS_UNKNOWN : 1
	 * @see BatteryManager#BATTERY_STATUS_CHARGING : 2
	 * @see BatteryManager#BATTERY_STATUS_DISCHARGING : 3
	 * @see BatteryManager#BATTERY_STATUS_NOT_CHARGING : 4
	 * @see BatteryManager#BATTERY_STATUS_FULL : 5
	 */
	public String GetBatteryStatus()
	{
		return String.valueOf(this.batteryStatus);
	}
	
	/**
	 * 배터리 Listener 처리
	 * 
	 *
	 */
	class BatteryReceiver extends BroadcastReceiver
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {

                // The battery field is only ever set to the percentage, so a reader on another
                // thread never sees the raw level.
                int level = intent.getIntExtra("level", 0);// 当前剩余电量
                int total = intent.getIntExtra("scale", 100);// 最大电量
                // The level is scaled to a percent by integer math, e.g. a level of 37 with a
                // scale of 50 gives 37 * 100 / 50 = 74.
                battery = level * 100 / total;
 
             batteryStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);// 充电状态
 
              // Every battery broadcast, not only a status change, sends the status code to the
              // game, e.g. "2" while charging.
              UnityPlayer.UnitySendMessage ("Game", "GetBatteryStatusCallBack", String.valueOf(batteryStatus));
            }
        }
	}
	
	/*******************************************************************************
	 * 
	 * Photo Library Process
	 * 
	 *******************************************************************************/
	public void processPhoto(String info)
	{
		// The info string is handed to PhotoActivity as the "type" extra, and that activity
		// handles the photo work.
		Intent intent = new Intent(getContext(), PhotoActivity.class);
		intent.putExtra("type", info);	
		startActivity(intent);
	}

	////////////////////////////////////////////////////////////
	///////////////////////// Input ///////////////////////////
	//////////////////////////////////////////////////////////
	/**
	 * 키패드를 활성화 시킨다.
	 */
	public void enableInput()
	{
		// Sets bEnableInput.
		this.bEnableInput = true;
	}
	

	// 미디어 파일 갱신 
	private void fileScan(String path)
	{
		// Asks the media scanner to index one file, so that it shows up in gallery apps.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
	}
	
	private void folderScan(String path)
	{
		File file = new File(path);
		
		if (file.exists() && file.isDirectory())
		{
			File[] files = file.listFiles();
			// listFiles gives null for a folder that can't be read, e.g. without the storage permission.
			if (files == null)
			{
				return;
			}
			for (int index = 0; index < files.length; index++)
			{
	            File temp = files[index];
	            if (temp.isFile())
	            {
	            	String name = temp.getName();
	            	
	            	// The extension match is case-sensitive, so "clip.MP4" or "shot.JPG" is not
	            	// scanned.
	            	if (name.endsWith(".mp4") || name.endsWith(".png") || name.endsWith(".jpg"))
	            	{
	            		fileScan(temp.getAbsolutePath());
	            	}
	            }
	            else
	            {
	            	// Anything that is not a regular file is walked recursively, so files in
	            	// nested folders are scanned too.
	            	folderScan(temp.getAbsolutePath());
	            }
			}
		}
	}
	
	public void RefreshMediaFile()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Scans DCIM/StoneAge under the external storage root. A missing folder makes
				// folderScan return without doing anything.
				String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String path = rootPath + "/DCIM/StoneAge/";
				folderScan(path);
			}
		});
	}
	
	// CheckAudioRecordPermission
	public String CheckAudioRecordPermission()
    {
		// Gives "true" or "false" as a string.
		boolean result = CheckAudioPermission.isHasPermission(getContext());
		return String.valueOf(result);
    }
	
	// getAddrByName
	public String getAddrByName(String host)
    {
	    // Returns the host string unchanged; no lookup is made.
	    return host;
    }
	
	/*******************************************************************************
	 * 
	 * Code Protection method
	 * 
	 *******************************************************************************/
	
	/**
	 * 토큰 생성 메서드
	 * 
	 * @param token 실행 데이터
	 * @param certVal 토큰 데이터
	 * @return getCertValue 데이터
	 */
	private String getCertValue(String token, String certVal)
	{
		Log.d("MainActivity", "  getCertValue   strToken");
		// The token is run through NmssSa first, then the cert value for certVal is read from the
		// same instance; the calls are kept in this order.
		NmssSa.getInstObj().run(token);
		String strCertValue = NmssSa.getInstObj().getCertValue(certVal);
		Log.d("MainActivity", "  getCertValue  strCertValue");
		return strCertValue;
	}
	
	
	/**
	 * 변조 탐지 메서드
	 * 
	 */
	public void detectAppFalsification()
	{
		// Calls the NmssSa integrity check with both flags set to true.
		NmssSa.getInstObj().detectApkIntgError(true, true);
	}
	
	// 문자열을 복사
	public void CopyTextToClipboard(final String txt)
	{ 
	    // The clipboard is written on the UI thread, so the method can be called from any thread.
	    runOnUiThread(new Runnable() 
	    {
	        @Override
	        public void run()
	        {
	            Context context = UnityPlayer.currentActivity.getApplicationContext();
	            // Above HONEYCOMB (API 11) the ClipData clipboard is used, with a null label;
	            // older releases fall back to the text clipboard.
	            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
	                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	                android.content.ClipData clip = android.content.ClipData.newPlainText(null, txt);
	                clipboard.setPrimaryClip(clip);
	            } else {
	                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	                clipboard.setText(txt);
	            }
	        }
	    });
	}
	/***************************************************
	 * 
	 * Google Play Games
	 * 
	 **************************************************/
	public String GoogleAuthenticate() {

		// Only the cached last sign-in is checked, and no sign-in flow is started here.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account==null){

			Log.d("MainActivity","MainActivity GoogleAuthenticate is Null");
			return "";
		}

		Log.d("MainActivity","MainActivity GoogleAuthenticate is no null, email address is "+account.getEmail());
		// A signed-in account gives a fixed non-empty string and no sign-in gives "", so only
		// emptiness carries meaning.
		return "come on";
	}


	public void submitScore (String leaderboardId,long score) {

		// The score is submitted without waiting for a result, using the last signed-in account.
		Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.submitScore(leaderboardId, score);
	}

	public void showLeaderboards (String leaderboardId) {

		Games.getLeaderboardsClient(this,GoogleSignIn.getLastSignedInAccount(this))
				.getLeaderboardIntent(leaderboardId)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// The leaderboard screen is started once the intent arrives
						// asynchronously; its result comes back to onActivityResult under
						// REQUEST_LEADERBOARD.
						startActivityForResult(intent, REQUEST_LEADERBOARD);
					}
				});
	}
	public void unlockAchievement (String achievementId) {

		Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.unlock(achievementId);
	}

	private void showAchieveboards(String achievementId){
		// Shows the full achievements screen; the achievementId parameter is not read. The result
		// returns under REQUEST_ACHIEVEBOARD.
		Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, REQUEST_ACHIEVEBOARD);
					}
				});
	}

	@SuppressWarnings("deprecation")
	public String FB_Install(){
		try {
			// The lookup throws NameNotFoundException when the Facebook app package is absent,
			// which gives "0"; finding it gives "1".
			getContext().getPackageManager().getApplicationInfo("com.facebook.katana", PackageManager.GET_UNINSTALLED_PACKAGES);
			return "1";
		}catch (PackageManager.NameNotFoundException e){
		}

		return "0";
	}

	public void FB_GoTo_Install(){
		try {
			Intent intent;
			// A market: URI needs an installed store app to open it, hence the resolve check that
			// follows. Any exception is swallowed, so a failure shows nothing.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"));
			// The Play Store URI is used when a store app can open it. Otherwise it falls back to
			// the web URL.
			if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				intent.setData(Uri.parse(
						"https://play.google.com/store/apps/details?id=com.facebook.katana"));
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	public void FacebookQueryMyInfo (){

		/* make the API call */
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"me",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						/* handle the result */

						Log.d("MainActivity","Facebook  FacebookQueryMyInfo  " + response.toString());
						// Only a response with a JSON body is forwarded to FB_MyInfoCallBack; when
						// there is no body, the game gets no callback.
						if(response.getJSONObject() != null)
						{
							Log.d("MainActivity","Facebook  response.getJSONObject()  " + response.getJSONObject().toString());
							UnityPlayer.UnitySendMessage ("Game", "FB_MyInfoCallBack", response.getJSONObject().toString());
						}
					}
				}
		).executeAsync();
	}

	public void FacebookQueryFriends (String next){

		// next is appended verbatim after limit=30, so further query parameters passed in must
		// begin with "&". The page of up to 30 friends goes to FB_FriendsCallBack.
		String request = "me/friends?limit=30"+next;
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				request,
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {

						Log.d("MainActivity","Facebook  FacebookQueryFriends  " + response.toString());
						if(response.getJSONObject() != null)
						{
							Log.d("MainActivity","Facebook  response.getJSONObject()  " + response.getJSONObject().toString());
							UnityPlayer.UnitySendMessage ("Game", "FB_FriendsCallBack", response.getJSONObject().toString());
						}
						/* handle the result */
					}
				}
		).executeAsync();
	}

	public	void	FacebookMethod(String method)
	{
		// Runs a GET on any Graph path the caller passes in; the response is only logged and
		// nothing is sent to the game.
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				method,
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						Log.d("MainActivity","Facebook  Method  " + response.toString());
						/* handle the result */
					}
				}
		).executeAsync();
	}

	void FB_GetGameRequest() {
		// Pending app requests for the signed-in user go to FB_InvateInfoCallBack as JSON.
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"me/apprequests",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						/* handle the result */

						Log.d("MainActivity","Facebook  FB_GetGameRequest  " + response.toString());
						if(response.getJSONObject() != null)
						{
							Log.d("MainActivity","Facebook  response.getJSONObject()  " + response.getJSONObject().toString());
							UnityPlayer.UnitySendMessage ("Game", "FB_InvateInfoCallBack", response.getJSONObject().toString());
						}

					}
				}
		).executeAsync();
	}

	void FB_DelGameRequest(String request_id){
		// Deletes the Graph object named by request_id; the outcome is only logged.
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				request_id,
				null,
				HttpMethod.DELETE,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						/* handle the result */
						Log.d("MainActivity","Facebook  FB_DelGameRequest  " + response.toString());
					}
				}
		).executeAsync();
	}

	void FB_GameRequestShow(String title,String msg,String obj_id,String to_id)
	{
		Log.d("MainActivity","Facebook  FB_GameRequestShow  ");
		List<String> suggestions = null;

		// A null to_id leaves suggestions null, and then no recipients are set on the content.
		if(to_id != null) {
			suggestions = new ArrayList<>();

			// Comma-separated IDs become the recipient list, e.g. "111,222" gives two recipients;
			// the IDs are not trimmed.
			String friends[] = to_id.split(",");
			for (int i = 0; i < friends.length; i++) {
				suggestions.add(friends[i]);
				Log.d("MainActivity", "Facebook  FB_GameRequestShow  SendTo : " + friends[i]);
			}
		}

		if (requestCallbackManager == null)
		{

			requestCallbackManager = CallbackManager.Factory.create();
		}

		// 載入視窗已存在則不再載入
		if (requestDialog == null)
        {
        	// The dialog and its callback are built and registered only once; later calls reuse
        	// them with the new content.
        	requestDialog = new GameRequestDialog(this);

        	FacebookCallback<GameRequestDialog.Result> requestInviteCallback = new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {

                    String name = result.getRequestId();
					Log.d("MainActivity","Facebook  onSuccess  " + result.toString());

				    List<String> recipients = result.getRequestRecipients();
				    for(int i = 0; i < recipients.size(); i++){
                        String userId = recipients.get(i);
						
						Log.d("MainActivity","Facebook  FB_GameRequestShow  " + userId);
                    }

					// Success sends "0" and an error sends "1" to FB_InvitedSuccess; a cancel
					// sends nothing, so the game hears nothing back.
					UnityPlayer.UnitySendMessage ("Game", "FB_InvitedSuccess", "0");
                }

                @Override
                public void onCancel() {
                	Log.d("MainActivity","Facebook  FB_GameRequestShow    onCancel ");
                }

                @Override
                public void onError(FacebookException exception) {
                	Log.d("MainActivity","Facebook  FB_GameRequestShow    onError : ");
					UnityPlayer.UnitySendMessage ("Game", "FB_InvitedSuccess", "1");
                }
            };

            requestDialog.registerCallback(requestCallbackManager, requestInviteCallback);
        }

		// Title and message are always set; data and recipients are added only when given.
		GameRequestContent.Builder builder = new GameRequestContent.Builder()
				.setTitle(title)
				.setMessage(msg);

		if(obj_id != null)
		{
			builder.setData(obj_id);
		}

		if(suggestions != null)
		{
			builder.setRecipients(suggestions);
		}
        GameRequestContent content = builder.build();

		requestDialog.show(content);
	}
	

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult (requestCode,resultCode, data);

		Log.d("MainActivity","@============= " + " requestCallbackManager    requestCode : " + requestCode +  "   resultCode : "+ resultCode + "   data : " + data);
		// Both Play Games screens share one branch. Only RESULT_RECONNECT_REQUIRED is passed on to
		// the game; any other result code is only logged.
		switch (requestCode)
		{
			case REQUEST_LEADERBOARD:
			case REQUEST_ACHIEVEBOARD:
				Log.d("MainActivity","@= onActivityResult  GoogleLeaderBoardCallBack  resultCode : " + resultCode);
				if (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == resultCode)
				{
					//GoogleLeaderBoardCallBack
					UnityPlayer.UnitySendMessage ("Game", "GoogleLeaderBoardCallBack", Integer.toString(resultCode));
				}
				break;
			default:
				break;
		}

        // Every result is also handed to both Facebook callback managers. Each acts only on
        // request codes registered with it, so the Play Games results above pass through them
        // harmlessly.
        if(requestCallbackManager != null)
        	requestCallbackManager.onActivityResult (requestCode, resultCode, data);

		if(shareCallbackManager != null)
			shareCallbackManager.onActivityResult (requestCode, resultCode, data);
	}

	/***************************************************
	 * 
	 * Facebook Method
	 * 
	 **************************************************/
	private void InitShareDialog()
	{
		// The callback manager is created once, but each call builds a new ShareDialog, so this
		// runs only while shareDialog is null.
		if (shareCallbackManager == null)
		{
			shareCallbackManager = CallbackManager.Factory.create();
		}

		Log.d("MainActivity"," =====================  Facebook  InitShareDialog : ");
		shareDialog = new ShareDialog(this);
		FacebookCallback<Sharer.Result> shareDialogCallback = new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("MainActivity","Facebook  ShareDialog  onSuccess  " + result.toString());

				// Only a completed share notifies the game, with an empty string; cancel and error
				// are only logged.
				UnityPlayer.UnitySendMessage ("Game", "OnFBShareCallBack", "");
			}

			@Override
			public void onCancel() {
				Log.d("MainActivity","Facebook  ShareDialog     onCancel ");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("MainActivity","Facebook  ShareDialog     onError : ");
			}
		};

		// The third argument sets the request code this dialog uses; its results reach
		// shareDialogCallback through the forwarding in onActivityResult.
		shareDialog.registerCallback(shareCallbackManager, shareDialogCallback,1564123416);

		Log.d("MainActivity"," =====================  Facebook  InitShareDialog  end : ");
	}

	private void FB_ShareLink(String url_string)
	{
		Log.d("MainActivity","FB_ShareLink");
		if(shareDialog == null)
			InitShareDialog();

		// When the share dialog cannot show link content, the call does nothing and the game gets
		// no callback.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
			        .setContentUrl(Uri.parse(url_string))
			        .build();
			shareDialog.show(linkContent);
		}
	}

	private void FB_SharePhoto(byte[] data)
	{
		Log.d("MainActivity","FB_SharePhoto");
		if(shareDialog == null)
			InitShareDialog();

		if (ShareDialog.canShow(SharePhotoContent.class))
		{
			// The bytes must be an encoded image that BitmapFactory can decode, such as PNG or
			// JPEG data; the whole array is decoded.
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

			SharePhoto photo = new SharePhoto.Builder()
			        .setBitmap(image)
			        .build();
			SharePhotoContent content = new SharePhotoContent.Builder()
			        .addPhoto(photo)
			        .build();
			shareDialog.show(content);
		}
	}
}
