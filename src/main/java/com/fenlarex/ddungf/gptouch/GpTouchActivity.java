/*
 * Records the screen size and locale when the activity is created, sends a country code and the
 * installed APK's path to Natives, and handles the back and notification keys with confirmation
 * dialogs. screenWidth and screenHeight are static so GpTouchSensor can scale tilt angles into
 * pixel positions. myActivity holds the most recently created instance. setPackgeName needs
 * onCreate to have run first, because Country reads strCountry, which onCreate fills.
 */
package com.fenlarex.ddungf.gptouch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.norrifen.mobile.CyozActivity;
import com.fenlarex.ddungf.Natives;
import com.fenlarex.ddungf.R;

import java.util.Locale;

public class GpTouchActivity extends CyozActivity {
	public static int screenWidth;
	public static int screenHeight;
	
	public static GpTouchActivity myActivity;
	
	public String strDisplayCountry;
	public static String strCountry;
	public String strLanguage;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sizes are kept in static fields that GpTouchSensor multiplies by tilt angles, so those
		// positions stay 0 until this runs.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		//국가 체크
		Locale locale = getResources().getConfiguration().locale;
		strDisplayCountry = locale.getDisplayCountry();
		strCountry = locale.getCountry();
		strLanguage = locale.getLanguage();
		Log.i("Country", "Country:"+strDisplayCountry);
		Log.i("Country", "Country:"+strCountry);
		Log.i("Country", "Country:"+strLanguage);
		
		myActivity = this;
		
	}
	
	/**
	 * Sends 0 for Korea, 1 for mainland China or Taiwan, and 2 for any other country code.
	 */
	public void Country(){
		if(strCountry.equals("KR")){
			Natives.nativeCountry(0);
		}else if(strCountry.equals("CN") || strCountry.equals("TW")){
			Natives.nativeCountry(1);
		}else{
			Natives.nativeCountry(2);
		}
		Log.i("Country", "Country:"+strDisplayCountry);
	}
	
	protected void setPackgeName(String packageName)
	{
		PackageManager packageManager = getApplication().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try
		{
			// Flag 0 asks for no extra metadata. An unknown package name becomes a
			// RuntimeException, so nothing after this point runs.
			applicationInfo = packageManager.getApplicationInfo(packageName,	0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		final String apkFilePath = applicationInfo.sourceDir;
		Log.w("apk path", apkFilePath);
		// The country code is sent before the path, so it is already set when nativeSetPaths is
		// called.
		Country();
		
		Natives.nativeSetPaths(apkFilePath);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		Log.e("onKeyDown", ""+keyCode);
		switch(keyCode){ 
			// The menu key is swallowed here and never reaches the default handling.
			case KeyEvent.KEYCODE_MENU:
				break;
	        // Asks before leaving. The positive button finishes the activity, and the negative
	        // button has no listener, so it only closes the dialog.
	        case KeyEvent.KEYCODE_BACK: 
	        // 종료묻는 다이얼로그 띄우기
	        	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.app_close_msg )) // 알림 메시지
				.setPositiveButton(getResources().getString(R.string.app_close_posi), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,  final int which){
							finish();
						}
				})
				.setNegativeButton(getResources().getString(R.string.app_close_nego), null)
				.show(); 
	        	break; 
	        case KeyEvent.KEYCODE_NOTIFICATION: 
	        	// Back and outside touches cannot dismiss this dialog. The positive button opens
	        	// the system uninstall screen for the package named in strOldVersionPackageName.
	        	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.oldversion_alert_msg)) // 알림 메시지
	        	.setPositiveButton(getResources().getString(R.string.oldversion_alert_posi), new DialogInterface.OnClickListener() {
	        		public void onClick(final DialogInterface dialog,  final int which){
	        			//버전 제거
	        			Uri uri = Uri.parse("package:" + strOldVersionPackageName);
	        			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
	        			startActivity(intent);
	        		}
	        	})
	        	.setNegativeButton(getResources().getString(R.string.oldversion_alert_nego), null)
	        	.setCancelable(false)
	        	.show(); 
	        	break; 
	        default:
	        	return super.onKeyDown(keyCode, event);
	    } 
	    // Handled keys return false, while every other key goes to the superclass.
	    return false;
	} 
	
	/**
	 * Never assigned in this class; it is read only when the uninstall button is pressed.
	 */
	public String strOldVersionPackageName; // 구버전 제거를 위해 필요한 패키지명을 저장할 변수
}
