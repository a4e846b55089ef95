/*
 * Wraps Android's SensorManager behind static methods that let callers turn on orientation,
 * magnetic field, accelerometer and gyroscope readings and receive them through one callback
 * interface per sensor. InitializeGpTouchSensor must run first: it obtains the SensorManager, logs
 * the device's sensors and records which of the requested sensors exist. Each Start method
 * registers one shared SensorEventListener for its sensor and stores the caller's callback. That
 * listener drops unreliable readings and routes each event by sensor type to the stored callback.
 * Each Stop method unregisters only its own sensor, and all state is static, so there is one
 * configuration per process.
 */
package com.fenlarex.ddungf.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class GpTouchSensorManager{
	private static Context appContext = null;
	
	// sensor indices used by the isRunning / isSupported arrays
	private static final byte GPTOUCH_SENSOR_ORI = 0;
	private static final byte GPTOUCH_SENSOR_MAG = 1;
	private static final byte GPTOUCH_SENSOR_ACC = 2; 
	private static final byte GPTOUCH_SENSOR_GYR = 3; 
	/**
	 * The length of the isRunning and isSupported arrays; it is never used as an index.
	 */
	private static final byte GPTOUCH_SENSOR_SUPPORT = 4; 
	
	
	/**
	 * isRunning holds the value registerListener returned in each Start method and is cleared by
	 * each Stop method; isSupported is written only by IsSupportedSensor.
	 */
	private static boolean[] isRunning = new boolean[GPTOUCH_SENSOR_SUPPORT];	
	private static boolean[] isSupported = new boolean[GPTOUCH_SENSOR_SUPPORT];
	
	/**
	 * Set by InitializeGpTouchSensor to "requested and present"; while a flag is false its Start
	 * method registers nothing and the shared listener ignores events of that type.
	 */
	private static boolean isOriSensor = false;
	private static boolean isMagSensor = false;
	private static boolean isAccSensor = false;
	private static boolean isGyrSensor = false;
	
	private static SensorManager sensorManager = null;
	
	/**
	 * The Sensor handles are kept so each Stop method unregisters exactly the sensor its Start
	 * method registered.
	 */
	private static GpTouchOrientationListener oriListener = null;	
	private static Sensor oriSensor = null;
	private static GpTouchMagneticListener magListener = null;	
	private static Sensor magSensor = null;
	private static GpTouchAccelerometerListener accListener = null;
	private static Sensor accSensor = null;
	private static GpTouchGyroscopeListener gyrListener = null;
	private static Sensor gyrSensor = null;	
	
	/**
	 * SENSOR_DELAY_GAME is used for all four registrations.
	 */
	private static final int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	
	/**
	 * One listener instance serves all four sensors; registrations are per sensor, so
	 * unregistering one leaves the others delivering events here.
	 */
	private static SensorEventListener mySensorListener = new SensorEventListener() {
		private float currentAzimuth = 0;
		private float currentPitch = 0;
		private float currentRoll = 0;
		private float accelerometerX = 0;
		private float accelerometerY = 0;
		private float accelerometerZ = 0;
		private long now = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent e) {
			// Readings flagged unreliable are dropped for every sensor type, so callbacks never
			// see them.
			if (e.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
				return;
			}

			final float[] vals = e.values;
			// The event timestamp, in nanoseconds, is forwarded only to the accelerometer
			// callback.
			now = e.timestamp;
			
			int sensorType = e.sensor.getType();
			
			// dispatch by Android sensor type
			switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				if(isAccSensor)
				{
					accelerometerX = vals[0];
					accelerometerY = vals[1];
					accelerometerZ = vals[2];
					accListener.onAccelerationChanged(now, accelerometerX, accelerometerY, accelerometerZ);
				}
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:	
				if(isMagSensor)
				{
					// The three magnetic field components travel through the same fields as the
					// orientation angles, in axis order x, y, z.
					currentAzimuth = vals[0];
					currentPitch = vals[1];
					currentRoll = vals[2];
					magListener.onMagneticChanged(currentAzimuth, currentPitch, currentRoll);
				}
				break;
			case Sensor.TYPE_ORIENTATION:
				if(isOriSensor)
				{
					currentAzimuth = vals[0];
					currentPitch = vals[1];
					currentRoll = vals[2];
					oriListener.onOrientationChanged(currentAzimuth, currentPitch, currentRoll);
				}
				break;
			case Sensor.TYPE_GYROSCOPE:
				// For example, a rotation of π rad/s about the x axis reaches the callback as 180
				// degrees per second.
				if(isGyrSensor)
				{
					// Android gives radians per second; the listener takes degrees per second.
					gyrListener.onGyroscopeChanged((float) Math.toDegrees(vals[0]), (float) Math.toDegrees(vals[1]), (float) Math.toDegrees(vals[2]));
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	public static void InitializeGpTouchSensor(Context c, boolean ori, boolean mag, boolean acc, boolean gyr)
	{				
		try
		{
			// Must run before getCurrentSensorList, IsSupportedSensor or any Start method, since
			// they dereference sensorManager.
			appContext = c;			
			sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
			
		}catch(ClassCastException e)
		{
			e.printStackTrace();
		}
				
		getCurrentSensorList();
		
		// Because && short-circuits, IsSupportedSensor is skipped for a sensor that was not
		// requested, so its isSupported entry stays false even when the hardware exists.
		isOriSensor = ori && IsSupportedSensor(GPTOUCH_SENSOR_ORI);
		isMagSensor = mag && IsSupportedSensor(GPTOUCH_SENSOR_MAG);
		isAccSensor = acc && IsSupportedSensor(GPTOUCH_SENSOR_ACC);
		isGyrSensor = gyr && IsSupportedSensor(GPTOUCH_SENSOR_GYR);
		
		
		System.out.println("[GpTouchSensor][DEBUG] InitGpTouchSensor\n\n" + "isOriSensor : " + isOriSensor + "\n" + "isMagSensor : " + isMagSensor + "\n" + "isAccSensor : " + isAccSensor + "\n" + "isGyrSensor : " + isGyrSensor);				
	}

	public static boolean IsGpTouchSensorListening(byte type)
	{		
		// Index 0 is orientation, 1 magnetic, 2 accelerometer and 3 gyroscope; any other value
		// throws ArrayIndexOutOfBoundsException.
		return isRunning[type];
	}
	
	public static List<Sensor> getCurrentSensorList()
	{		
		// TYPE_ALL returns every sensor on the device; the list is only logged and returned, not
		// stored.
		List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		
		String printList = "[GpTouchSensor][DEBUG] Current Hardware Sensor List!!\n\n"+"Size : "+deviceSensors.size() + "\n";

		for( Sensor s : deviceSensors )
			printList += "Name : " + s.getName() + ", Type : " + s.getType() + ", Vendor : " + s.getVendor() + 
					", Version : " + s.getVersion() + ", Power : " + s.getPower() +
					", Resolution : " + s.getResolution() + ", Range : " + s.getMaximumRange() + "\n";
		
		System.out.println(printList);
		
		return deviceSensors;
	}

	public static boolean IsSupportedSensor(byte type)
	{
		// A type outside 0 to 3 keeps this orientation default, then the array write throws; for
		// example, type 4 queries orientation sensors and fails on isSupported[4].
		int sensorType = Sensor.TYPE_ORIENTATION;
		
		switch (type) {
		case GPTOUCH_SENSOR_ORI:
			sensorType = Sensor.TYPE_ORIENTATION;
			break;
		case GPTOUCH_SENSOR_MAG:
			sensorType = Sensor.TYPE_MAGNETIC_FIELD;
			break;
		case GPTOUCH_SENSOR_ACC:
			sensorType = Sensor.TYPE_ACCELEROMETER;
			break;
		case GPTOUCH_SENSOR_GYR:
			sensorType = Sensor.TYPE_GYROSCOPE;
			break;
		default:
			break;
		}

		List<Sensor> sensor = sensorManager.getSensorList(sensorType);

		
		// A type counts as supported when at least one sensor of it exists, whichever one
		// getDefaultSensor later picks.
		isSupported[type] = sensor.size() > 0;

		return isSupported[type];
	}

	public static void StartOrientationListener(GpTouchOrientationListener orientationListener)
	{		
		if(isOriSensor)
		{						
			// Calling a Start method again re-registers the default sensor and replaces the stored
			// callback, which the shared listener then uses for later events.
			oriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			isRunning[GPTOUCH_SENSOR_ORI] = sensorManager.registerListener(mySensorListener, oriSensor, sensorDelay);
			oriListener = orientationListener;
		}
		else
			System.out.println("[GpTouchSensor][Warning] It's not supported orientation sensor!!");

	}

	public static void StartMagneticListener(GpTouchMagneticListener magneticListener)
	{
		if(isMagSensor)
		{			
			magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			isRunning[GPTOUCH_SENSOR_MAG] = sensorManager.registerListener(mySensorListener, magSensor, sensorDelay);
			magListener = magneticListener;
		}
		else
			System.out.println("[GpTouchSensor][Warning] It's not supported magnetic sensor!!");

	}

	public static void StartAccelerometerListener(GpTouchAccelerometerListener accelerometerListener)
	{
		if(isAccSensor)
		{		
			accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			isRunning[GPTOUCH_SENSOR_ACC] = sensorManager.registerListener(mySensorListener, accSensor, sensorDelay);
			accListener = accelerometerListener;
		}
		else
			System.out.println("[GpTouchSensor][Warning] It's not supported accelerometer sensor!!");

	}

	public static void StartGyroscopeListener(GpTouchGyroscopeListener gyroscopeListener)
	{	
		if(isGyrSensor)
		{				
			gyrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

			isRunning[GPTOUCH_SENSOR_GYR] = sensorManager.registerListener(mySensorListener, gyrSensor, sensorDelay);
			gyrListener = gyroscopeListener;
		}
		else
			System.out.println("[GpTouchSensor][Warning] It's not supported gyroscope sensor!!");

	}

	public static void StopOrientationListener()
	{
		// The flag is cleared before unregistering, so it reads false even if unregistering
		// throws; any exception is printed and swallowed.
		isRunning[GPTOUCH_SENSOR_ORI] = false;		

		try
		{
			if (sensorManager !=null && mySensorListener != null)
			{
				sensorManager.unregisterListener(mySensorListener, oriSensor);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void StopMagneticListener()
	{
		isRunning[GPTOUCH_SENSOR_MAG] = false;

		try
		{	                
			if (sensorManager !=null && mySensorListener != null)
			{				
				sensorManager.unregisterListener(mySensorListener, magSensor);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void StopAccelerometerListener()
	{
		isRunning[GPTOUCH_SENSOR_ACC] = false;
		try
		{	                
			if (sensorManager !=null && mySensorListener != null)
			{
				sensorManager.unregisterListener(mySensorListener, accSensor);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void StopGyroscopeListener()
	{
		isRunning[GPTOUCH_SENSOR_GYR] = false;
		try
		{	                
			if (sensorManager !=null && mySensorListener != null)
			{
				sensorManager.unregisterListener(mySensorListener,gyrSensor);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
}
