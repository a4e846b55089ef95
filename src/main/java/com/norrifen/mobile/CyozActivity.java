/*
 * Counts lifecycle callbacks in static counters shared by every instance, so session logging
 * starts when the first activity becomes started and stops when the last started one stops.
 */
package com.norrifen.mobile;

import android.app.Activity;
import android.os.Bundle;

public class CyozActivity extends Activity { 
	static int onCreate=0;
	static int onStart=0;
	static int onResume=0;
	static int onPause=0;
	static int onStop=0;
	static int onDestroy=0;
	static int totoal = 0;

	int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Each instance takes a creation number from the running total: 0, then 1, then 2.
		index = totoal++;
		onCreate++;
		Log.Init(this,true);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStart()
	{
		onStart++;
		if(onStart==1)
		{
			Log.Start(this);
		}
		
		super.onStart();
	}
	@Override
	protected void onResume() {
		onResume++;
		super.onResume();
	}
	@Override
	protected void onPause() {
		onResume--;
		super.onPause();
	}
	@Override
	public void onStop()
	{
		onStart--;
		if(onStart==0)
		{
			Log.Stop(this);
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		onCreate--;
		super.onDestroy();
	}
}
