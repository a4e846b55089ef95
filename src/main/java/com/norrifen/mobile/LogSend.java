/*
 * Background thread that posts log records to the log server. A session run loads the stored
 * pending records, appends the current one when it has a start time, sends them in order and
 * stores what is left; a crash run sends one record carrying the stack trace and stores nothing.
 * Each record goes as a form-encoded POST to a URL built by LogSendHelper.GetConfig. A server
 * reply whose result is 200 and which carries an info object replaces the stored config used for
 * later URLs.
 */
package com.norrifen.mobile;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogSend extends Thread {
	private static final int OK				= 200;
	/**
	 * Local failure codes sit above the HTTP status range, so they stay apart from a server status
	 * returned by send.
	 */
	private static final int FAIL			= 9000;
	private static final int FAIL_CONNECT	= 9001;
	private static final int FAIL_READ		= 9002;
	
	private Context	context		= null;
	private long 	time_s		= 0;
	private long 	time_e		= 0;
	private long 	errorCnt	= 0;
	private String 	errorLog = null;
	private LogSend(Activity context,long time_s,long time_e,long error)
	{
		this.context= context.getApplicationContext();
		this.time_s	= time_s;
		this.time_e	= time_e;
		this.errorLog = null;
		this.errorCnt	= error;
	}
	private LogSend(Context context,String error)
	{
		this.context= context.getApplicationContext();
		this.time_s	= 0;
		this.time_e	= 0;
		this.errorLog = error;
		this.errorCnt	= 0;
	}
	@Override
	public void run()
	{
		try
		{
			// Null when the cyoz XML resource is absent, in which case nothing is sent.
			LogAuth auth = LogSendHelper.Auth(context);
			if(auth != null )
			{
				JSONObject now = LogSendHelper.getLogNow(context, auth,time_s,time_e,errorCnt,errorLog);
				if(errorLog==null)
				{
					JSONArray log = LogSendHelper.GetLogPrev(context);
					if(time_s>0)
					{
						log.put(now);					
					}
			        send(log,auth);
					// Runs after send even on failure, dropping cleared slots and keeping unsent
					// records for the next session run.
					save(log);
				}
				else
				{
					JSONArray log = new JSONArray();
					log.put(now);
			        send(log,auth);
				}
			}
		}
		catch(Exception e)
		{
			android.util.Log.e(Log.KEY,e.toString(),e);
		}
	}
	public boolean send(JSONArray json,LogAuth auth)
	{
		for( int index=0,max=json.length() ; index<max ; ++index )
		{
			JSONObject log = json.optJSONObject(index);
			if (log != null)
			{
				android.util.Log.d(Log.KEY, "LogSend.send() index=" + index + ", json=" + log.toString());
		        try {
		            int result = send(auth,log);
		            // A read timeout counts as delivered because the request body was already
		            // written; the slot is cleared so it is not resent.
		            if (result == OK || result == FAIL_READ) {
		            	if( result == OK )
		            		android.util.Log.i(Log.KEY, "Log Send[OK]");
		            	else
		            		android.util.Log.i(Log.KEY, "Log Send[Read Timeout]");

		            	json.put(index, null);
		            } else {
		                android.util.Log.e(Log.KEY, "Log Send Fail[" + result + "]");
	            		// Stops at the first failure; later records stay in the array unsent.
	            		return false;
		            }
		        } catch (JSONException e) {
		            android.util.Log.e(Log.KEY, e.toString(), e);
		        }
			}
		}
		return true;
	}
	
	public int send(LogAuth auth,JSONObject log)
	{
	    OutputStreamWriter outWriter = null;
	    BufferedReader inReader = null;
	    HttpURLConnection conn = null;

		try
		{
			String url = LogSendHelper.GetConfig(context,auth);
			url = url.replace("{log_ver}"		, "01");
			url = url.replace("{log_app_kind}"	, "android");
			url = url.replace("{log_svc_name}"	, auth.svc());
			url = url.replace("{log_svc_auth}"	, auth.auth());
			url = url.replace("{log_app_name}"	, auth.name());
			URL postURL = new URL(url);
			conn = (HttpURLConnection) postURL.openConnection();
			
			if(conn==null)
			{
				android.util.Log.e(Log.KEY,new StringBuilder()
				.append("URL [").append(url).append("]")
				.toString());
				return FAIL;
			}
	
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
			conn.setRequestProperty("Accept-Charset", "utf-8");
	
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
	
			conn.setDoOutput(true);
			
	        @SuppressWarnings("unchecked")
	        Iterator<String> keys = log.keys();
			try
			{
		        // Opening the output stream makes the connection, so a connect timeout surfaces
		        // here.
		        outWriter = new OutputStreamWriter(conn.getOutputStream());
			}
			catch (SocketTimeoutException e)
			{
				return FAIL_CONNECT;
			}
	        // Writes key=value& for each field with only the values URL-encoded, e.g. app_error 0
	        // and app_ver "1 0" give app_error=0&app_ver=1+0&, trailing ampersand included.
	        while (keys.hasNext())
	        {
	            String key = keys.next();
	            Object val = log.opt(key);
	            outWriter.write(key);
	            outWriter.write("=");
				outWriter.write(URLEncoder.encode(val.toString(),"UTF-8"));
				outWriter.write("&");
	        }
			outWriter.flush();
	
			try
			{
				// A non-200 HTTP status is returned as the result, which the array send treats as
				// failure.
				if(conn.getResponseCode()!=OK)
					return conn.getResponseCode();

				inReader = new BufferedReader(new InputStreamReader((InputStream)conn.getContent()));
				StringBuffer buff = new StringBuffer();
				String line;
				while ((line=inReader.readLine())!= null) 
				{
					buff.append(line);
				}
				if(buff!=null)
				{
					try {
						JSONObject obj = new JSONObject(buff.toString());
						JSONObject info = obj.optJSONObject("info");
						// The reply's own result field must also be 200 before its info object
						// becomes the stored config.
						if (obj.optInt("result") == OK && info != null)
							LogSendHelper.SetConfig(context, info);
					}
					catch(JSONException json)
					{	
					}
				}
			}
			catch (SocketTimeoutException e)
			{
				return FAIL_READ;
			}
        }
		catch (Exception e) {
			CyozLog.e(e.toString(),e);
			// Any other error, including a malformed URL, ends as FAIL.
			return FAIL;
		} finally {
			try {
				if (outWriter != null) {
					outWriter.close();
					outWriter = null;
				}
			} catch (Exception e) {
			}
			try {
				if (inReader != null) {
					inReader.close();
					inReader = null;
				}
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		// Reached only after an HTTP 200 reply.
		return OK;
	}
	public void save(JSONArray log)
	{
		JSONArray save = new JSONArray();
		int index=0,max=log.length();
		
		// keep only the last 10 entries
		if(max>10)
		{
			index = max - 10;
		}
		// E.g. 13 slots copy indices 3 to 12; slots cleared by send are dropped, so fewer than 10
		// may be kept.
		for ( ; index<max; ++index ) {		
			Object objVal = log.opt(index);
			if (objVal!=null) {
				save.put(objVal);
			}
		}
		LogSendHelper.SaveLog(context,save);
	}
	public static void Send(Activity context,long time_s,long time_e,long error)
	{
		// Returns at once; the work runs on the new thread.
		new LogSend(context,time_s,time_e,error).start();
	}
	public static void Send(Context context,String error)
	{
		new LogSend(context,error).start();
	}

}
