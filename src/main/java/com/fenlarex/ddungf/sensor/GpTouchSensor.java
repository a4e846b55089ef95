/*
 * Receives orientation, acceleration, magnetic and gyroscope callbacks and turns them into state
 * that callers can poll. That state covers the side the device tilts toward, a screen position
 * scaled from the tilt, running tilt counters, an acceleration direction and shake detection.
 * Readings go into static current angle fields that every sensor callback overwrites, and each
 * handler derives its results from them within the same call. Orientation is judged against fixed
 * angles, or in relative mode against the pitch captured on the first reading after enabling.
 * Nothing is computed until GpTouchSensorEnable(true), and the instance passed to
 * GpTouchSensorManager is always self.
 */
package com.fenlarex.ddungf.sensor;

import android.content.Context;

import com.fenlarex.ddungf.gptouch.GpTouchActivity;

public class GpTouchSensor implements GpTouchOrientationListener, GpTouchAccelerometerListener, GpTouchMagneticListener, GpTouchGyroscopeListener {
private static Context appContext = null;
	
	
	//GPTouch Sensor
	private static boolean isSensorEnable = false;
	/**
	 * When true, each orientation reading acts on pitch or on roll, whichever lies further from
	 * its reference, never both.
	 */
	private static boolean isSingleReact = false;
	
	/**
	 * Reassigned by every constructor call, so the Start methods pass the newest instance even
	 * when called on an older one.
	 */
	public static GpTouchSensor self = null;
	
	public GpTouchSensor(Context context){
		self = this;
		appContext = context;
	}
	
	/**
	 * Only the orientation listener is started here; the other sensors need their own Start calls.
	 */
	public void InitializeGpTouchSensor(boolean bOri, boolean bMag, boolean bAcc, boolean bGyr){
		GpTouchSensorManager.InitializeGpTouchSensor(appContext, bOri, bMag, bAcc, bGyr);
		StartOrientationListener();
	}
	
	public void GpTouchSensorEnable(boolean bEnable){
		isSensorEnable = bEnable;
		// Enabling arms a new baseline, so the next orientation reading resets the start angles
		// and counters. Disabling clears that flag.
		isOriFirst = isSensorEnable;
	}
	
	public void GpTouchSensorSingleReact(boolean bSingle){
		isSingleReact = bSingle;
	}
	
	public void InitGpTouchSensorOrientationType(int type){
		// 0 selects fixed-angle mode; any other value selects relative mode.
		if(type == 0){
			oriType = OrientationType.ORIENTATION_ABSOLUTE;
		}else{
			oriType = OrientationType.ORIENTATION_RELATIVE;
		}
	}
	
	//Start Listener
	public void StartAllListener(){
		StartOrientationListener();
		StartAccelerometerListener();
		StartMagneticListener();
		StartGyroscopeListener();
	}
	
	public void StartOrientationListener(){
		GpTouchSensorManager.StartOrientationListener(self);
	}
	
	public void StartAccelerometerListener(){
		GpTouchSensorManager.StartAccelerometerListener(self);
	}
	
	public void StartMagneticListener(){
		GpTouchSensorManager.StartMagneticListener(self);
	}
	
	public void StartGyroscopeListener(){
		GpTouchSensorManager.StartGyroscopeListener(self);
	}
	
	//Stop Listener
	public void StopAllListener(){
		StopOrientationListener();
		StopAccelerometerListener();
		StopMagneticListener();
		StopGyroscopeListener();
	}
	
	public void StopOrientationListener(){
		GpTouchSensorManager.StopOrientationListener();
	}
	
	public void StopAccelerometerListener(){
		GpTouchSensorManager.StopAccelerometerListener();
	}
	
	public void StopMagneticListener(){
		GpTouchSensorManager.StopMagneticListener();
	}
	
	public void StopGyroscopeListener(){
		GpTouchSensorManager.StopGyroscopeListener();
	}
	
	//Get Orientation
	public boolean IsTopOrientaion(){
		// topBottomSide and rightLeftSide are cleared on every orientation reading. These getters
		// therefore report only the latest reading, and all return false when it fell in a dead
		// zone.
		return topBottomSide == SensorSide.SENSOR_TOP;
	}
	
	public boolean IsBottomOrientaion(){
		return topBottomSide == SensorSide.SENSOR_BOTTOM;
	}
	
	public boolean IsLeftOrientaion(){
		return rightLeftSide == SensorSide.SENSOR_LEFT;
	}
	
	public boolean IsRightOrientaion(){
		return rightLeftSide == SensorSide.SENSOR_RIGHT;
	}
	
	public int GetOrientationX(){
		return orientationX;
	}
	
	public int GetOrientationY(){
		return orientationY;
	}
	
	/**
	 * The Inc counters move by one per reading that passes a threshold and return to 0 only when a
	 * new baseline is taken.
	 */
	public int GetOrientationXInc(){
		return orientationXInc;
	}

	public int GetOrientationYInc(){
		return orientationYInc;
	}	
	
	//Enum
	enum SensorSide { 
		SENSOR_TOP, 
		SENSOR_BOTTOM, 
		SENSOR_LEFT, 
		SENSOR_RIGHT
	}
	
	enum SensorDirection {
		SENSOR_NORTH,
		SENSOR_SOUTH,
		SENSOR_WEST,
		SENSOR_EAST
	}
	
	enum OrientationType { 
		ORIENTATION_ABSOLUTE, 
		ORIENTATION_RELATIVE 
	}
	
	/**
	 * Minimum shake force: change in the summed axis values per unit of timestamp.
	 */
	private final static float threshold = 0.2f;
	
	private OrientationType oriType = OrientationType.ORIENTATION_ABSOLUTE;
	
	//for orientation
	private static final byte ORIENTATION_ROLL_INTERVAL = 3;
	/**
	 * Dead zones in degrees: roll must pass 3, and pitch must move 6 past its reference, before a
	 * side counts.
	 */
	private static final byte ORIENTATION_PITCH_INTERVAL = 6;

	private final static int ORIENTATION_0 = 0;
	private final static int ORIENTATION_45 = 45;
	private final static int ORIENTATION_90 = 90;
	private final static int ORIENTATION_135 = 135;
	
	private int orientationX = 0;
	private int orientationY = 0;
	private int orientationXInc = 0;
	private int orientationYInc = 0;

	//Orientation 측정시 사용되는 변수 선언 -Start
	private float startAzimuth;
	private float startPitch;
	private float startRoll;
	private float oldAzimuth;
	private float oldPitch;
	private float oldRoll;
	/**
	 * Stays true until the first reading after enabling, which stores the start angles and zeroes
	 * the counters.
	 */
	private boolean isOriFirst = true;
	//Orientation 측정시 사용되는 변수 선언 -End

	//Orientation 측정시 사용되는 변수 선언 -Start
	private SensorSide currentSide = null;
	private SensorSide oldSide = null;
	private SensorSide topBottomSide = null; //top or bottom
	private SensorSide rightLeftSide = null; //right or left
	//Orientation 측정시 사용되는 변수 선언 -End

	//Accelerometer 측정시 사용되는 변수 선언 -Start
	private static long currentTime;
	private long timeDiff = 0;
	private long lastUpdate = 0;
	/**
	 * Time of the last reading over the threshold, whether or not onShake was called for it.
	 */
	private long lastShake = 0;
	private float lastX, lastY, lastZ;
	private float force = 0; 
	//Accelerometer 측정시 사용되는 변수 선언 -End

	//Sensor 값 저장을 위한 변수 선언 -Start
	private static float currentAzimuth;
	/**
	 * Every sensor callback writes these fields, so whichever fired last decides their values.
	 * Relative mode also leaves currentPitch shifted after it runs.
	 */
	private static float currentPitch;
	private static float currentRoll;
	//Sensor 값 저장을 위한 변수 선언 -End

	//Accelerometer 측정시 사용되는 변수 선언 -Start
	private SensorDirection currentDir = null;
	private SensorDirection oldDir = null;
	//Accelerometer 측정시 사용되는 변수 선언 -End

	private final static int interval = 1000;
		
	//Orientation
	
	private void SetOrientationHeadup(){
		// Pitch between -90 and 0 means top up, and pitch between 0 and 135 means bottom up;
		// otherwise the sign of roll decides. Example: pitch -100 with roll 5 gives right. Pitch 0
		// with roll 0 leaves the side null, as onOrientationChanged cleared it.
		if (currentPitch < ORIENTATION_0 && currentPitch > -ORIENTATION_90) {
			currentSide = SensorSide.SENSOR_TOP;
		} else if (currentPitch > ORIENTATION_0 && currentPitch < ORIENTATION_135) {
			currentSide = SensorSide.SENSOR_BOTTOM;
		} else if (currentRoll > 0) {
			currentSide = SensorSide.SENSOR_RIGHT;
		} else if (currentRoll < 0) {
			currentSide = SensorSide.SENSOR_LEFT;
		}
		
		// Each hook fires only when the side changes, so holding one pose calls it once.
		if (currentSide != null && !currentSide.equals(oldSide)) {
			switch (currentSide) {
			case SENSOR_TOP:
				onTopUp();
				break;
			case SENSOR_BOTTOM:
				onBottomUp();
				break;
			case SENSOR_LEFT:
				onLeftUp();
				break;
			case SENSOR_RIGHT:
				onRightUp();
				break;	
			}

			oldSide = currentSide;
		}
	}
	
	private void SetOrientationAbsolute(){
		boolean isPitchSlt = true;
		boolean isRollSlt = true;
		
		float tb = 0, rl = 0;
		
		// Picks the axis with the larger deviation. Example: pitch -30 and roll 10 give tb 15 and
		// rl 10, so only pitch is read for this reading.
		if(isSingleReact){
			tb = Math.abs(Math.abs(currentPitch) - ORIENTATION_45);
			rl = Math.abs(currentRoll);

			if (tb > rl) {
				isPitchSlt = true;
				isRollSlt = false;
			} else {
				isPitchSlt = false;
				isRollSlt = true;
			}
		}

		//Top & Bottom
		if(isPitchSlt){
			// Top is pitch between -39 and 0, and bottom is pitch between -90 and -51. The range
			// -51 to -39 is a dead zone that changes nothing.
			if ((currentPitch > -ORIENTATION_45 + ORIENTATION_PITCH_INTERVAL) && (currentPitch < ORIENTATION_0)) {
				topBottomSide = SensorSide.SENSOR_TOP;
				orientationYInc --;
			}else if ((currentPitch < -ORIENTATION_45 - ORIENTATION_PITCH_INTERVAL) && (currentPitch > -ORIENTATION_90)) {
				topBottomSide = SensorSide.SENSOR_BOTTOM;
				orientationYInc ++;	
			}
		}
		
		//Left & Right
		if(isRollSlt){
			// Roll above 3 degrees counts as left and decrements X; roll below -3 counts as right.
			if (currentRoll > ORIENTATION_ROLL_INTERVAL) {
				rightLeftSide = SensorSide.SENSOR_LEFT;
				orientationXInc --;
			}else if (currentRoll < -ORIENTATION_ROLL_INTERVAL){
				rightLeftSide = SensorSide.SENSOR_RIGHT;
				orientationXInc ++;
			}
		}

		// Roll from -45 to 45 maps across the width with integer math. Example: width 1080 and
		// roll 20.7 give 1080*65/90 = 780. Outside that range the previous value is kept.
		if((currentRoll > -ORIENTATION_45)&&(currentRoll<ORIENTATION_45)){
			//XPos
			orientationX = GpTouchActivity.screenWidth*((int)currentRoll+ORIENTATION_45)/ORIENTATION_90;
		}
		// Pitch from 0 to -90 maps down the height. Example: height 1920 and pitch -30.5 truncate
		// to 30 and give 640.
		if((currentPitch <= ORIENTATION_0)&&(currentPitch >= -ORIENTATION_90)){
			//YPos
			orientationY = GpTouchActivity.screenHeight*((int)Math.abs(currentPitch))/ORIENTATION_90;
		}
	}

	private void SetOrientationRelative(){
		boolean isPitchSlt = true;
		boolean isRollSlt = true;

		float xPitchBoundForTop = 0;
		float yPitchBoundForTop = 0;
		
		float xPitchBoundForBottom = 0;
		float yPitchBoundForBottom = 0;
		
		
		// The bounds follow the start pitch. Example: with startPitch -40, top is pitch between
		// -34 and 11 and bottom is pitch between -91 and -46.
		xPitchBoundForTop = startPitch + ORIENTATION_PITCH_INTERVAL;
		yPitchBoundForTop = xPitchBoundForTop + ORIENTATION_45;
		
		xPitchBoundForBottom = startPitch - ORIENTATION_PITCH_INTERVAL;
		yPitchBoundForBottom = xPitchBoundForBottom - ORIENTATION_45;

		float tb = 0, rl = 0;
		if(isSingleReact){
			// Here pitch deviation is measured from the start pitch rather than from 45.
			tb = Math.abs(Math.abs(currentPitch) - Math.abs(startPitch));
			rl = Math.abs(currentRoll);

			if (tb > rl) {
				isPitchSlt = true;
				isRollSlt = false;
			} else {
				isPitchSlt = false;
				isRollSlt = true;
			}
		}

		//Top & Bottom
		if(isPitchSlt){
			if((currentPitch > xPitchBoundForTop) && (currentPitch < yPitchBoundForTop)){
				topBottomSide = SensorSide.SENSOR_TOP;
				orientationYInc --;
			}else if ((currentPitch < xPitchBoundForBottom) && (currentPitch > yPitchBoundForBottom)) {
				topBottomSide = SensorSide.SENSOR_BOTTOM;
				orientationYInc ++;	
			}
		}
		
		//Left & Right
		if(isRollSlt){
			if (currentRoll > ORIENTATION_ROLL_INTERVAL) {
				// Once pitch is at or below -90, the roll sign is read the other way round, so
				// positive roll means right.
				if(currentPitch > -ORIENTATION_90){
					rightLeftSide = SensorSide.SENSOR_LEFT;
				}else{
					rightLeftSide = SensorSide.SENSOR_RIGHT;
				}
			}else if (currentRoll < -ORIENTATION_ROLL_INTERVAL){
				if(currentPitch > -ORIENTATION_90){
					rightLeftSide = SensorSide.SENSOR_RIGHT;
				}else{
					rightLeftSide = SensorSide.SENSOR_LEFT;
				}
			}
			
			// rightLeftSide was cleared for this reading, so X moves only if a side was chosen
			// just above.
			if(rightLeftSide == SensorSide.SENSOR_LEFT){
				orientationXInc --;
			}else if(rightLeftSide == SensorSide.SENSOR_RIGHT){
				orientationXInc ++;
			}
		}
		
		if((currentRoll > -ORIENTATION_45)&&(currentRoll<ORIENTATION_45)){
			//XPos
			orientationX = GpTouchActivity.screenWidth*((int)currentRoll+ORIENTATION_45)/ORIENTATION_90;
		}
		
		// Shifts pitch so that startPitch+45 becomes 0 for the Y mapping. Example: startPitch -40
		// and pitch -30 give -35, so height 1920 yields 746. The shifted value stays in
		// currentPitch until the next reading overwrites it.
		currentPitch -= (startPitch+ORIENTATION_45);
		if((currentPitch <= ORIENTATION_0)&&(currentPitch >= -ORIENTATION_90)){
			//YPos
			orientationY = GpTouchActivity.screenHeight*((int)Math.abs(currentPitch))/ORIENTATION_90;
		}
	}
	
	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		if(isSensorEnable){
			// Sides are cleared first so that each reading decides them afresh.
			currentSide = null;
			topBottomSide = null;
			rightLeftSide = null;
			
			if(isOriFirst){
				oldSide = null;
				startAzimuth = azimuth;
				startPitch = pitch;
				startRoll = roll;
				orientationXInc = 0;
				orientationYInc = 0;
				isOriFirst = false;
			}

			currentAzimuth = azimuth;
			currentPitch = pitch;
			currentRoll = roll;

			// The head-up check runs on the raw pitch, before relative mode shifts currentPitch.
			SetOrientationHeadup();

			if(oriType == OrientationType.ORIENTATION_ABSOLUTE){
				SetOrientationAbsolute();
			}else if(oriType == OrientationType.ORIENTATION_RELATIVE){
				SetOrientationRelative();
			}
			
			//PRINT - DEBUG
			System.out.println("[GpTouchSensor][DEBUG] X-inc:"+orientationXInc+ ", Y-inc:"+orientationYInc);
		}
	}
	
	/**
	 * Empty hooks that SetOrientationHeadup calls when the up side changes.
	 */
	@Override
	public void onTopUp() {
	}
	
	@Override
	public void onBottomUp() {
	}

	@Override
	public void onRightUp() {
	}
	
	@Override
	public void onLeftUp() {
	}
	
	//Acceleration
	
	public boolean IsTopAcceleration(){
		return currentDir == SensorDirection.SENSOR_NORTH;
	}
	
	public boolean IsBottomAcceleration(){
		return currentDir == SensorDirection.SENSOR_SOUTH;
	}
	
	public boolean IsLeftAcceleration(){
		return currentDir == SensorDirection.SENSOR_WEST;
	}
	
	public boolean IsRightAcceleration(){
		return currentDir == SensorDirection.SENSOR_EAST;
	}
	
	private void SetAccelerationDirection(){
		// The axis with the larger magnitude wins, and pitch decides on a tie. Negative roll is
		// east and positive roll is west. Negative pitch is north, and zero or positive pitch is
		// south.
		if(((Math.abs(currentRoll) - Math.abs(currentPitch)) > 0)){
			//LeftOrRight
			if(currentRoll<0){
				currentDir = SensorDirection.SENSOR_EAST;
			}else{
				currentDir = SensorDirection.SENSOR_WEST;
			}
		}else{
			//TopOrBottom
			if(currentPitch< 0){
				currentDir = SensorDirection.SENSOR_NORTH;
			}else{
				currentDir = SensorDirection.SENSOR_SOUTH;
			}
		}
	}
	
	private void SetAccelerationShake(){
		// lastUpdate 0 marks the first reading, which only stores a baseline. A reading stamped 0
		// keeps taking this branch.
		if (lastUpdate == 0) {
			lastUpdate = currentTime;
			lastShake = currentTime;
			lastX = currentRoll;
			lastY = currentPitch;
			lastZ = currentAzimuth;
		} else {
			timeDiff = currentTime - lastUpdate;
			// Readings whose timestamp does not advance are skipped and leave the baseline
			// unchanged, so force is never divided by zero or a negative gap.
			if (timeDiff > 0) {
				// Example: the axis sum changes by 300 over a gap of 1000 units, so force is 0.3,
				// above the 0.2 threshold.
				force = Math
						.abs(currentRoll + currentPitch + currentAzimuth
								- lastX - lastY - lastZ)
						/ timeDiff;
				
				if (force > threshold) {
					// lastShake moves on every strong reading, so continuous shaking keeps
					// restarting the wait. onShake fires again only after at least 1000 timestamp
					// units pass since the previous strong reading.
					if ((currentTime - lastShake) >= interval) {
						onShake(force);
					}
					lastShake = currentTime;
				}
				lastX = currentRoll;
				lastY = currentPitch;
				lastZ = currentAzimuth;
				lastUpdate = currentTime;
			}
		}
	}
	
	@Override
	public void onAccelerationChanged(long TimeStamp, float dX, float dY,
			float dZ) {
		if(isSensorEnable){
			// Acceleration overwrites the shared angle fields: X goes into roll, Y into pitch and
			// Z into azimuth.
			currentAzimuth = dZ;
			currentPitch = dY;
			currentRoll = dX;
			currentTime = TimeStamp;

			// Direction is set before the shake check, and both read the values just stored.
			SetAccelerationDirection();
			SetAccelerationShake();
		}
	}

	@Override
	public void onShake(float force) {
		
	}
	
	@Override
	public void onMagneticChanged(float azimuth, float pitch, float roll) {
		// Only stores the values; no side, position or shake state is derived from them.
		if(isSensorEnable){
			currentAzimuth = azimuth;
			currentPitch = pitch;
			currentRoll = roll;
		}
	}

	@Override
	public void onGyroscopeChanged(float degPerSecAroundX, float degPerSecAroundY, float degPerSecAroundZ) {
		//Nothing happen
	}
}
