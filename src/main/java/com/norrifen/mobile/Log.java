/*
 * Tracks app sessions and crashes in the private SharedPreferences file named by KEY. Init must
 * run before Start or Stop, which do nothing while no instance exists. Start first sends the
 * previous session's start time, end time and error count when they form a valid span, then stores
 * a new start time and clears the end time and count; Stop stores the end time. When enabled, a
 * default uncaught-exception handler increments the stored error count, sends the stack trace,
 * then passes the crash to the handler it replaced.
 */
package com.norrifen.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class Log {
	public static final String 	KEY = "CyozLog";
	private static Log			instance=null;
	protected static Context 	context = null;
	
	
	
	public static synchronized void Init(Activity context,boolean bLogCatch)
	{
		// Refreshed on every call, even after the instance exists; the crash handler reads this
		// field.
		Log.context = context.getApplicationContext();
		// Only the first call builds the instance, so bLogCatch from later calls has no effect.
		if (instance==null)
			instance = new Log(bLogCatch);
	}
 	public static void Start(Activity context)
 	{
 		if(instance!=null)
 			instance.start(context);
 	}
 	public static void Stop(Activity context)
 	{
 		if(instance!=null)
 			instance.stop(context);
 	}
	private class Handler implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler defHandler;	
		private Handler(Thread.UncaughtExceptionHandler defHandler)
		{
			this.defHandler = defHandler;
		}
		@Override
		public void uncaughtException(Thread thread, Throwable ex) 
		{
			try
			{
				if(context!=null)
				{
			 		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(KEY,Context.MODE_PRIVATE);
			 		SharedPreferences.Editor edit = sp.edit();
	
			 		ByteArrayOutputStream bout = new ByteArrayOutputStream();
			 		PrintWriter writer = new PrintWriter(bout);
			 		
			 		ex.printStackTrace(writer);
			 		writer.flush();
			 		writer.close();
					
					// commit writes synchronously, so the count is stored before the crash is
					// handed on.
					edit.putLong("app_error",sp.getLong("app_error",0)+1);
					edit.commit();
					LogSend.Send(context,bout.toString());
				}
			}
			catch(Throwable e)
			{}
			// Runs even when logging failed, because every error above is swallowed.
			if(defHandler!=null)
				defHandler.uncaughtException(thread, ex);
		}	
	}
	private Log(boolean bLogCatch)
	{
		if(bLogCatch)
		{
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();	
			if(!(handler!=null && Handler.class.isInstance(handler)))
			{
				Thread.setDefaultUncaughtExceptionHandler(new Handler(handler));
			}
		}
	}
	private synchronized void start(Activity context)
	{
		try
		{
	 		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(KEY,Context.MODE_PRIVATE);
			long dateS		= 0;
			long dateE		= 0;
			long error		= 0;
			
			try
			{
				dateS 	= sp.getLong("app_sdate", 0);
				dateE 	= sp.getLong("app_edate", 0);
				error 	= sp.getLong("app_error", 0);
			}
			catch(Exception e)
			{}
			CyozLog.i("LogTime:"+dateS+","+dateE);
			// E.g. a start of 1000 and an end of 1600 are sent; an end of 0, left when Stop never
			// ran, skips the report.
			if(dateS>0 && dateE>dateS)
			{
				LogSend.Send(context,dateS,dateE,error);
			}
	 		SharedPreferences.Editor edit = sp.edit();
	 		edit.putLong("app_sdate", Log.getTime());
			edit.putLong("app_edate", 0);
			edit.putLong("app_error",0);
			edit.commit();
		}
		catch(Exception e)
		{
			android.util.Log.e(KEY,e.toString(),e);
		}
	}	
	private synchronized void stop(Activity context)
	{
		try
		{
	 		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(KEY,Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong("app_edate", Log.getTime());
			edit.commit();
		}
		catch(Exception e)
		{
			android.util.Log.e(KEY,e.toString(),e);
		}
	}
	private static long getTime()
	{
		// Seconds since the epoch, the unit every stored date uses.
		return System.currentTimeMillis()/1000;
	}
}
