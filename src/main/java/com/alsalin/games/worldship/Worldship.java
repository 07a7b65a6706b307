/*
 * Hosts the Cocos2d-x game as the main activity and offers static helpers that game scripts call
 * through one shared instance, so every static method needs onCreate to have set instance first.
 * onCreate keeps the screen on with a wake lock, adds an empty centered frame that later holds web
 * pages, and derives scale factors from a 1136x640 design size, which the web helpers use to place
 * their views. The lifecycle callbacks pass pause and resume to BaiduHelper and, once setLuaInit
 * has run, to global Lua functions on the GL thread. Other helpers play videos in VideoActivity,
 * schedule alarm broadcasts, restart the process, read device identifiers and request runtime
 * permissions.
 */
package com.alsalin.games.worldship;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsalin.games.worldship.DKbaidu.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Worldship extends Cocos2dxActivity {
	/**
	 * Set in onCreate and read by every static helper; restart sets it back to null just before
	 * the process exits.
	 */
	public static Worldship instance = null;
	public static BaiduHelper baiduHelper = null;
	/**
	 * Set by onActivityResult for request code 1, or directly when a video cannot be played;
	 * onResume reads it to decide whether to send movieCallBack.
	 */
	public static Boolean isVideoBack = false;
	/**
	 * Set by requestPermis when it queues a permission for the system dialog; getUserDeviceId then
	 * treats the identifier lookup as allowed.
	 */
	private static Boolean havePermission = false;
	public static WebView m_webView = null;
	/**
	 * Holds the last URL passed to turnToPage, openWebview or openHelpView; the UI-thread
	 * runnables read it when they run, so a second call made before the first runnable runs makes
	 * both open the newer URL.
	 */
	public static String m_urlStr;
	public static ProgressDialog m_dialog = null;
	public static FrameLayout m_webLayout = null;
	public static LinearLayout m_topLayout = null;
	/**
	 * Layout params of m_webLayout itself; the open helpers change its margins and size in place,
	 * which resizes the container that holds the page.
	 */
	public static FrameLayout.LayoutParams m_lytp = null;
	public static boolean activityPaused = false;
	/**
	 * Ratios of the screen size to the 1136x640 design size, used to turn design units into
	 * pixels.
	 */
	public static float m_scaleX;
	public static float m_scaleY;
	private static boolean isRequestPermis = false;


	/**
	 * Filled by requestPermis by splitting the pipe-joined string kept in REQUEST_PERMISSION_KEEP.
	 */
	private static String[] REQUEST_PERMISSION = {};
	private static String REQUEST_PERMISSION_KEEP = null;

	public Cocos2dxGLSurfaceView mGLSurfaceView;
	private Boolean movieCallBackSent = false;
	/**
	 * Stays false until setLuaInit, so onPause and onResume do not call Lua functions before the
	 * scripts are ready.
	 */
	private Boolean luaInit = false;
	public boolean noticeLuaResume = true;

	static {
		// Loads the native game library when the class is loaded, before any activity method runs.
		System.loadLibrary("game");
	}

	private PowerManager.WakeLock mWakeLock;

	public static String app_name;
	private static String package_name;
	private static NotificationManager nm;
	private static AlarmManager am;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the game is in front; onPause releases
		// it and onResume builds a new one.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
		baiduHelper = new BaiduHelper(this);
		m_webLayout = new FrameLayout(this);
		// Starts as a 100x100 centered box; openWebview and openHelpView resize it before they add
		// a page.
		m_lytp = new FrameLayout.LayoutParams(100, 100);
		m_lytp.gravity = Gravity.CENTER; 
		this.addContentView(m_webLayout, m_lytp);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		float width = display.getWidth(); 
		float height = display.getHeight();
		// Example: a 1920x1080 display gives scaleX 1920/1136 ≈ 1.69 and scaleY 1080/640 = 1.6.
		m_scaleX = width/1136.0F;
		m_scaleY = height/640.0F;

		Log.d("Worldship","width:"+width+", height:"+height+", scaleX:"+m_scaleX );
		DisplayMetrics realMetrics = new DisplayMetrics();
		// getRealMetrics includes system bar areas that getWidth leaves out, so widthPixel can be
		// larger than width.
		getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
		int widthPixel = realMetrics.widthPixels;
		int heightPixel = realMetrics.heightPixels;
		Log.d("Worldship","widthPixel = " +widthPixel +",heightPixel = "+heightPixel);
		// 处理 Android 虚拟按键保留区域
		if (widthPixel > width) {
			// When the real width is larger, twice the navigation bar height and twice the status
			// bar height are subtracted, and scaleX alone is recomputed; e.g. 2340 real pixels
			// with bars of 126 and 63 leave 2340 - 252 - 126 = 1962, so scaleX ≈ 1.73.
			Resources resources = this.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				widthPixel -= resources.getDimensionPixelSize(resourceId) * 2;
			}
			resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
				widthPixel -= resources.getDimensionPixelSize(resourceId) * 2;
			}
			m_scaleX = widthPixel/1136.0F;
		}
		Log.d("Worldship","widthPixel: " + widthPixel + " ," + "scaleX: " + m_scaleX);

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any notifications still shown from earlier runs as soon as the game starts.
		nm.cancelAll();
		// Kept in a static field so that send can schedule alarms without a context.
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		app_name = getApplicationName();
		package_name = getPackageName();
	}

	@Override
	public void onPause() {
		if (luaInit){
			Log.d("onPause","call lua gameOnPause");
			BaiduHelper.callLuaGlobalFuncOnGlThread("gameOnPause", "1");
		}
		super.onPause();
		BaiduHelper.onPause(this);
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		activityPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		BaiduHelper.onResume(this);
		// onPause releases and nulls the lock, so a new one is built here; the null check avoids
		// taking a second lock if onPause did not run.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getCanonicalName());
			mWakeLock.acquire();
		}
		activityPaused = false;
		// Reapplies hideBottomUIMenu so the system bars are hidden again after the activity
		// returns.
		onWindowFocusChanged(true);
		// movieCallBackSent lets movieCallBack fire once per video; playVideo4Android clears it
		// and onActivityResult sets isVideoBack.
		if (isVideoBack && !movieCallBackSent) {
			movieCallBackSent = true;
			BaiduHelper.callLuaGlobalFuncOnGlThread("movieCallBack", "1");
		}
		if (luaInit) {
			BaiduHelper.callLuaGlobalFuncOnGlThread("gameOnResume", "1");
		}
	}

	public static String getApplicationName() {
		// Reads the label through its resource id, so it needs instance to have been set by
		// onCreate.
		int stringId = instance.getApplicationContext().getApplicationInfo().labelRes;
		return instance.getApplicationContext().getString(stringId);
	}
	/*****************
	 * UUID
	 ****************/
	public static String getUUID() {
		// Returns a fresh random value on each call; nothing is stored, so two calls give
		// different strings.
		return UUID.randomUUID().toString();
	}

	public static String getDeviceName()
	{
		return Build.MODEL;
	}

	/**
	 * Opens the URL in whichever app handles ACTION_VIEW for it; startActivity is run on the UI
	 * thread.
	 */
	public static void turnToPage(String urlStr) {
		m_urlStr = urlStr;
		instance.runOnUiThread(new Runnable() {
            public void run() {
    			Uri uri = Uri.parse(m_urlStr);  
    			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
    			instance.startActivity(it);
            }
        });
	}
	
	
	/**
	 * Shows a page inside the game over the centered frame, 712x472 design units raised 5 units,
	 * with a progress dialog until the page finishes; e.g. with scales 1.69 and 1.6 the frame is
	 * 1203x755 pixels.
	 */
	public static void openWebview(String urlStr)
	{
		m_urlStr = urlStr;
		instance.runOnUiThread(new Runnable() {
			@SuppressLint("JavascriptInterface")
			public void run() {

				m_lytp.leftMargin = 0; 
				m_lytp.topMargin = (int)(-5.0f*m_scaleY); 
				m_lytp.width = (int)(712.0f*m_scaleX);
				m_lytp.height = (int)(472.0f*m_scaleY); 

				m_webView = new WebView(instance);  
				m_webView.getSettings().setJavaScriptEnabled(true);  
				m_webView.getSettings().setSupportZoom(true);  
				m_webView.getSettings().setBuiltInZoomControls(true);  
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				// The initial scale is a percentage, so a scaleX of 1.5 gives 150 and the page
				// grows with the screen.
				m_webView.setInitialScale((int)(100.0f*m_scaleX));
				m_webView.loadUrl(m_urlStr);
				// The dialog is dismissed by onPageFinished, or by removeWebView if the page is
				// closed first.
				m_dialog = ProgressDialog.show(instance, null, "页面加载中，请稍后..");  
				m_webView.requestFocus();  
				m_webView.setWebViewClient(new WebViewClient(){  
					@Override  
					public void onPageFinished(WebView view, String url) {  
						m_dialog.dismiss();  
					}  
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					}
				}); 
				// Each call adds a new LinearLayout and WebView to m_webLayout; the statics then
				// point to the newest pair, which is the pair removeWebView removes.
				m_topLayout = new LinearLayout(instance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView); 
				m_webLayout.addView(m_topLayout); 
			}
		});  
	}
	/**
	 * Works like openWebview, but the frame is wider at 870 design units, sits 2 units lower, and
	 * the page keeps its default scale.
	 */
	public static void openHelpView(String urlStr)
	{
		m_urlStr = urlStr;
		instance.runOnUiThread(new Runnable() {
			@SuppressLint("JavascriptInterface")
			public void run() {

				m_lytp.leftMargin = 0; 
				m_lytp.topMargin = (int)(2.0f*m_scaleY); 
				m_lytp.width = (int)(870.0f*m_scaleX);
				m_lytp.height = (int)(472.0f*m_scaleY); 

				m_webView = new WebView(instance);  
				m_webView.getSettings().setJavaScriptEnabled(true);  
				m_webView.getSettings().setSupportZoom(true);  
				m_webView.getSettings().setBuiltInZoomControls(true);  
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				m_webView.clearCache(true);
				m_webView.loadUrl(m_urlStr);
				m_dialog = ProgressDialog.show(instance, null, "页面加载中，请稍后..");  
				m_webView.requestFocus();  
				m_webView.setWebViewClient(new WebViewClient(){  
					@Override  
					public void onPageFinished(WebView view, String url) {  
						m_dialog.dismiss();  
					} 
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					}
				});  
				m_topLayout = new LinearLayout(instance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.addView(m_webView); 
				m_webLayout.addView(m_topLayout); 
			}  
		}); 
	}
	
	/**
	 * Gives focus back to the GL view so game input resumes, then dismisses any progress dialog
	 * and detaches and destroys the page.
	 */
	public static void removeWebView()
	{
		instance.runOnUiThread(new Runnable() {
            public void run() {
				Worldship.getGLSurfaceView().requestFocus();
            	if (m_dialog != null) {
                	m_dialog.dismiss();
                	m_dialog = null;
				}
            	if (m_topLayout != null) {
                	m_webLayout.removeView(m_topLayout);
                	m_topLayout.destroyDrawingCache();
				}
            	
        		if(m_webView != null)
        		{
        			m_topLayout.removeView(m_webView);
        			m_webView.destroy();
        		}
            }
        }); 
	}
	
	/**
	 * Clears movieCallBackSent so that onResume sends movieCallBack once when this video returns;
	 * below API 14 it sends the callback at once instead of starting VideoActivity.
	 */
	public static void playVideo4Android(final String mUrl, final String mSkip) {
		instance.movieCallBackSent = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(instance, VideoActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("skip", mSkip);
			// Request code 1 is the value onActivityResult checks before setting isVideoBack.
			instance.startActivityForResult(intent, 1);
		} 
		else {
			isVideoBack = true;
			instance.movieCallBackSent = true;
			BaiduHelper.callLuaGlobalFuncOnGlThread("movieCallBack", "1");
		}
	}

	/**
	 * Schedules a broadcast to RestartReceiver 100 ms ahead with an RTC alarm, then ends the
	 * process with System.exit; the system keeps the alarm after the process is gone.
	 */
	public static void restart() {
		Intent in = new Intent(instance, RestartReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(instance, 0, in, 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.MILLISECOND, 100);
		AlarmManager am = (AlarmManager) instance.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
		instance = null;
		System.exit(0);
	}

	/**
	 * Called once the scripts are ready; before onCreate it does nothing because instance is still
	 * null.
	 */
	public static void setLuaInit() {
		if (instance != null) {
			instance.luaInit = true;
		}
	}

	private static boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means version
		// 2.0.
		return (info.reqGlEsVersion >= 0x20000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only marks the return; onResume runs after this and sends the callback.
		if (requestCode == 1) {
			isVideoBack = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// this is called if you press the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses never reach super.onKeyDown, so the activity's own back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Schedules a broadcast carrying the message, id, app name, package and icon; the thousands
	 * digit of id picks how the time is set. Example: id 1005 fires today at hour:00, id 2003
	 * today at hour:minute, and any other id delay seconds from now.
	 */
	public static void send(String msg, int id, int delay, int hour, int minute) {
		Intent in = new Intent("TUISONG_BAIDU");
		in.putExtra("msg", msg);
		in.putExtra("id", String.valueOf(id));
		in.putExtra("app_name", app_name);
		in.putExtra("package_name", package_name);
		in.putExtra("icon", String.valueOf(R.drawable.icon));
		// Integer division, so ids 1000-1999 give 1 and 2000-2999 give 2, while ids 0-999, 3000
		// and above, and negative ids use the delay branch.
		if (id / 1000 == 1) {
			//	类型为1
			PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
			// The time is built on today's date, so an hour that has already passed is dropped
			// rather than moved to tomorrow.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			//	如果当前时间已超过设定时间，则不发送消息
			if(System.currentTimeMillis() <= c.getTimeInMillis()){
				am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
			}
		} else if (id / 1000 == 2) {
			//	类型为2
			PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.MINUTE, minute);
			//	如果当前时间已超过设定时间，则不发送消息
			if(System.currentTimeMillis() <= c.getTimeInMillis()){
				am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
			}
		} else {
			PendingIntent pi = PendingIntent.getBroadcast(instance, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			// A delay of zero or less gives a time already reached, so the alarm fires at once.
			c.add(Calendar.SECOND, delay);
			am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
		}
	}

	/**
	 * Removes a shown notification by id; alarms set by send stay scheduled.
	 */
	public static void cancel(int id) {
		nm.cancel(id);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		this.mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		this.mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return this.mGLSurfaceView;
	}

	public static Cocos2dxGLSurfaceView getGLSurfaceView() {
		return instance.mGLSurfaceView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Returns the telephony device id when READ_PHONE_STATE is granted, and falls back to the
	 * Wi-Fi MAC address when the id is empty or the permission is missing, URL-encoded. An
	 * exception keeps whatever was read before it, and String.valueOf turns null into the text
	 * "null" before encoding.
	 */
	public static String getUserDeviceId() {
        String result = "";
		WifiManager wm;
		TelephonyManager tm;
        try {
			// From API 23 the lookup runs once requestPermis has set havePermission or the phone
			// permission is already granted; otherwise the result stays empty.
			int permissionCheck = ContextCompat.checkSelfPermission(Worldship.getContext(),
					Manifest.permission.READ_PHONE_STATE);
			if ((Worldship.isNeedPermission() && (Worldship.havePermission || permissionCheck == PackageManager.PERMISSION_GRANTED))|| !Worldship.isNeedPermission()) {

				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
					result = tm.getDeviceId();
					Log.d("Worldship", "getUserDeviceId deviceId " + result);
				}
				if (permissionCheck != PackageManager.PERMISSION_GRANTED ||result==null||"".equals(result)) {
					wm = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
					result = wm.getConnectionInfo().getMacAddress();
					Log.d("Worldship", "getUserDeviceId mac " + result);
				}
			}
			}catch(Exception e){
				Log.d("Worldship", "getUserDeviceId error");
                e.printStackTrace();
            }

		Log.d("Worldship", "result "+result);
		return URLEncoder.encode(String.valueOf(result));
    }

	/**
	 * Returns 0 when the package lookup throws.
	 */
	public static int getVersionCodeNum() {
		int verNum = 0;
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
			verNum = info.versionCode;

		} catch (Exception e) {
		}
		return verNum;
	}

	public static boolean isNeedPermission() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;//android6.0以下不需要动态申请权限
	}
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
//		requestCode是调用requestPermission时指定的requestCode
//		permissions是申请的权限String数组
//		grantResults申请权限返回结果的int数组
		if (grantResults.length > 0){
			int state = -1;//-1为成功
			for (int i = 0; i < grantResults.length;i++){
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
					if (instance.shouldShowRequestPermissionRationale(permissions[i])){
						state = 0;//拒绝但没有勾选上"not ask again"
					}else {
						state = 1;//拒绝并且勾选上"not ask again"
					}
					if (state == 1){
						break;
					}
				}
			}
			if(state < 0){
				Log.i("permissionCheck","permission allow");
			}else {
				Log.i("permissionCheck","permission refuse");
			}

		}
	}

	//request Permission权限请求
	@SuppressLint("NewApi")
	public static void requestPermis(String permission){
		// The permission argument is only logged; from API 23 the list is always phone state and
		// external storage write.
		if (isNeedPermission()){
			REQUEST_PERMISSION_KEEP = Manifest.permission.READ_PHONE_STATE + "|"
							+Manifest.permission.WRITE_EXTERNAL_STORAGE
					;
			REQUEST_PERMISSION = REQUEST_PERMISSION_KEEP.split("\\|");
//			当申请的权限数组中的权限没有允许定点request

			List<String> mPermissionList = new ArrayList<>();

			for (int i = 0; i < REQUEST_PERMISSION.length; i++) {
				int permissionCheck = ContextCompat.checkSelfPermission(Worldship.getContext(),
						REQUEST_PERMISSION[i]);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					// A permission is queued only when it is denied and the system would show no
					// rationale, which holds before the first request and after a don't-ask-again
					// denial; permissions denied once before are skipped.
					if (!instance.shouldShowRequestPermissionRationale(REQUEST_PERMISSION[i])) {
						//权限没有允许的
						havePermission = true;
						mPermissionList.add(REQUEST_PERMISSION[i]);
					}
				}
				Log.d("permissionCheck", "permissionCheck |" + permissionCheck + "|"
						+ "checkInfo" + "|" + REQUEST_PERMISSION[i]);
			}
			if (!mPermissionList.isEmpty()) {
				Log.d("permissionCheck", "request |" + mPermissionList.toArray(new String[mPermissionList.size()]));
				// Request code 0 leads to onRequestPermissionsResult, which only logs the result.
				instance.requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 0);//自定义常量会执行回调
			}
		}else {
			Log.d("permissionCheck", "requestPermis not do :"+permission );
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Hides the system bars each time the window gains focus, including the call made from
		// onResume.
		if (hasFocus) hideBottomUIMenu();
	}

	@SuppressLint("InlinedApi")
	protected void hideBottomUIMenu() {
		// API 12 to 18 can only hide the navigation bar, which comes back on the next touch; from
		// API 19 the sticky immersive flags keep both bars hidden and show them only briefly after
		// a swipe.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Log.d("hideBottomUIMenu","11 - 19");
			// lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Log.d("hideBottomUIMenu",">= 19");
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}else{
			Log.d("hideBottomUIMenu","<= 11");
		}
	}
}
