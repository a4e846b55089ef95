/*
 * Supplies LogSend with its settings, device details and stored state, all kept in the
 * SharedPreferences file named by Log.KEY: app_log holds pending records and app_config the
 * server-supplied host and URL. Auth reads the service settings from an XML resource named cyoz.
 * getLogNow builds one record from package, build, network and session data. GetConfig turns the
 * stored or default host and path into the address that LogSend fills in and posts to.
 */
package com.norrifen.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogSendHelper {
	
	/**
	 * Path template; LogSend replaces each brace placeholder before posting.
	 */
	private static final String DEF_URL = "/sims/sims_log/log/{log_ver}/{log_app_kind}/{log_svc_name}/{log_svc_auth}/{log_app_name}";
	
	public static LogAuth Auth(Context context) throws XmlPullParserException, IOException
	{
		LogAuth ret = null;
		// getIdentifier returns 0 when the app has no XML resource named cyoz.
		int xmlId = context.getResources().getIdentifier(
				"cyoz", "xml", context.getPackageName());
		if (xmlId != 0) {
			
			XmlResourceParser xpp = context.getResources().getXml(xmlId);

			String svc = null;
			String auth = null;
			String name = "";
			String host = null;
			
			// Starting at -1 makes the first pass only advance the parser; each log tag replaces
			// ret, so the last one wins.
			int eventType = -1;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("log")) {
						svc = xpp.getAttributeValue(null, "svc");
						auth = xpp.getAttributeValue(null, "auth");
						// getAttributeValue gives null for a missing attribute, which getLogNow
						// replaces with the package name.
						name = xpp.getAttributeValue(null, "name");
						host = xpp.getAttributeValue(null, "host");
						ret = new LogAuth(svc,auth,name,host);
					}
				}
				eventType = xpp.next();
			}
			xpp.close();
			return ret;
		}
		else{
			android.util.Log.e(Log.KEY, "cyoz.xml missing. Ignoring...");
		}
		return ret;
	}
	public static String Get3G(Context context, ConnectivityManager connect) {
		String strRet = null;

		try {
			NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.isConnected()) {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Takes the first non-loopback address on an interface whose name starts
						// with pdp, then breaks out of both loops.
						if (!inetAddress.isLoopbackAddress() && intf.getName().startsWith("pdp")) {
							strRet = inetAddress.getHostAddress();
							break;
						} 
					}
					if (strRet != null)
						break;
				}
			}
		} catch (Exception e) {
			android.util.Log.e(Log.KEY, e.toString(), e);
		}

		return strRet;	
	}
	public static String GetWifi(Context context, ConnectivityManager connect) {
		String strRet = null;
		try {
			NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null wifi record throws here and is caught, giving null just like a disconnected
			// one.
			if (wifi.isConnected()) {
				
			    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			    int ipAddress = wifiInfo.getIpAddress();
			    
			    // The int holds the first octet in its low byte: 0x0101A8C0 gives 192.168.1.1.
			    strRet = String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
		    }
		} catch (Exception e) {
			android.util.Log.e(Log.KEY, e.toString(), e);
		}

		return strRet;	
	}
	public static JSONObject getLogNow(Context context,LogAuth auth,long time_s,long time_e,long errorCnt,String errorLog) {

		PackageInfo info = null;
		String pkgname = context.getPackageName();
		PackageManager manager = context.getPackageManager();
		ApplicationInfo ai = context.getApplicationInfo();
		
		JSONObject logNow = new JSONObject();
		try {
			ConnectivityManager connect  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If the package lookup fails, the caught error leaves the object empty, since no
			// field has been put yet.
			info = manager.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);

			logNow.put("svc_name"		, auth.svc());
			logNow.put("svc_auth"		, auth.auth());

			if (auth.name() == null) {
				logNow.put("app_name", 	pkgname);
			} else {
				logNow.put("app_name", 	auth.name());
			}
			logNow.put("app_id"			, info.packageName);
			logNow.put("app_ver"		, info.versionName);
			logNow.put("app_ver_code"	, info.versionCode);
			logNow.put("app_package"	, info.packageName);
			logNow.put("app_process"	, ai.processName);
			logNow.put("app_sdate"		, time_s);
			logNow.put("app_edate"		, time_e);
			logNow.put("app_error"		, errorCnt);
			// org.json drops a key put with null, so session records carry no app_error_log; null
			// IP lookups below are dropped the same way.
			logNow.put("app_error_log"	, errorLog);
			logNow.put("app_uuid"		, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			logNow.put("app_platform"	, "Android " + Build.PRODUCT);
			logNow.put("app_osinfo"		, "Android OS " + Build.VERSION.RELEASE);
			logNow.put("app_model"		, Build.MODEL);
			logNow.put("app_sdk"        , Build.VERSION.SDK);
			logNow.put("app_ip_3g"		, Get3G(context, connect));
			logNow.put("app_ip"			, GetWifi(context, connect));
			
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e(Log.KEY, e.toString(), e);
		} catch (JSONException e) {
			android.util.Log.e(Log.KEY, e.toString(), e);
		}

		return logNow;
	}
	public static JSONArray GetLogPrev(Context context)
	{
		try {
			SharedPreferences sp = context.getSharedPreferences(Log.KEY,Context.MODE_PRIVATE);
			String log = sp.getString("app_log", null);
			if (log != null){
				return new JSONArray(log);
			} 
		} catch (Exception e) {
			android.util.Log.e(Log.KEY, e.toString(),e);
		}
		// No stored log or an unparsable one gives an empty array, never null.
		return new JSONArray();
	}
	public static String GetConfig(Context context,LogAuth auth) throws JSONException
	{
		SharedPreferences sp = context.getSharedPreferences(Log.KEY,Context.MODE_PRIVATE);
		String configString = sp.getString("app_config", null);
		JSONObject json = null;
		// Unparsable stored config is ignored and the defaults below are used.
		if(configString!=null)
			try{json = new JSONObject(configString);}catch(JSONException e){}
		
		if(json==null)
		{
			json  = new JSONObject();
			try {
				json.put("host"		, auth.host());
				json.put("url"		, DEF_URL);
			} catch (JSONException e) {
			}
		}
		
		// A stored config without a host falls back to the XML host.
		String host = json.optString("host",auth.host());
		String url= json.optString("url", null);
		
		// host may hold several comma-separated entries; pick one at random
        Random rand = new Random(System.currentTimeMillis());
		if(host!=null)
		{
	    	String[] split = host.split(",");
	    	// E.g. host "a,b" picks a or b at random.
	    	int index = rand.nextInt(split.length);
	    	host=split[index];
		}
		
		// the log goes over TLS only: a plain http:// host is reached through https://
		if( !host.startsWith("https://") )
		{
			host = "https://"+host.replaceFirst("^http://", "");
		}
		// The path from config or DEF_URL is appended unchanged; LogSend fills in its
		// placeholders.
		return host + url;
	}
	public static void SetConfig(Context context,JSONObject json)
	{
		SharedPreferences sp = context.getSharedPreferences(Log.KEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Replaces the whole config with the server's info object.
		edit.putString("app_config", json.toString());
		edit.commit();
	}
	public static void SaveLog(Context context,JSONArray log){

		SharedPreferences sp = context.getSharedPreferences(Log.KEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		// Overwrites the pending log with the given array.
		edit.putString("app_log", log.toString());
		edit.commit();
	}
}
