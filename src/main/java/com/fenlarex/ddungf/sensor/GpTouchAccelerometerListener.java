/*
 * Callback contract for acceleration readings and detected shakes.
 */
package com.fenlarex.ddungf.sensor;

public interface GpTouchAccelerometerListener {
	public void onAccelerationChanged(long TimeStamp, float dX, float dY, float dZ);
	public void onShake(float force);
}
